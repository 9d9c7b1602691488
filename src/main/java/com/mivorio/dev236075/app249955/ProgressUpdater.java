/*
 * Hands each run to the screen's updateProgress, so any ProgressScreen can share one scheduling
 * Runnable while the rescheduling stays in the screen.
 */
package com.mivorio.dev236075.app249955;

/**
 * Posted on the seek bar once a second while playing; each run refreshes the screen's progress,
 * which posts it again only while the player is still playing.
 */
final class ProgressUpdater implements Runnable {
	final ProgressScreen screen;

	ProgressUpdater(ProgressScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		screen.updateProgress();
	}
}
