/*
 * Lets ProgressUpdater refresh a screen without knowing its concrete class.
 */
package com.mivorio.dev236075.app249955;

/**
 * An episode screen whose seek bar and time labels ProgressUpdater refreshes.
 */
interface ProgressScreen {
	void updateProgress();
}
