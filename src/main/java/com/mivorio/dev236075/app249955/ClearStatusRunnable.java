/*
 * Holds the screen so that a later run can call its resetStatus, which decides what status to
 * show.
 */
package com.mivorio.dev236075.app249955;

/**
 * Replaces a passing message such as "deleted" with the track's status again.
 */
final class ClearStatusRunnable implements Runnable {
	final StatusScreen screen;

	ClearStatusRunnable(StatusScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		screen.resetStatus();
	}
}
