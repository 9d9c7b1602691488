/*
 * Runnable that refreshes the Podcast4250 screen's seek bar and time text from the bound service.
 */
package com.mivorio.dev236075.app249955;

/**
 * Shows the service's position on the seek bar and the current time, and comes back every second
 * while the service plays.
 */
final class UpdateRunnable2 implements Runnable {
	final Podcast4250 podcast;

	UpdateRunnable2(Podcast4250 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		// Nothing reposts on this path, so an unbound service or a missing seek bar ends the loop.
		if (podcast.audioService == null || podcast.seekBar == null) {
			return;
		}
		int position = podcast.audioService.getPosition();
		podcast.seekBar.setProgress(position);
		Podcast4250.setCurrentTime(podcast, position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
		if (podcast.audioService.isPlaying()) {
			// Reposts podcast.updateRunnable rather than this instance. A paused or stopped
			// service stops the loop until something posts it again.
			podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
		}
	}
}
