/*
 * Polls the player's position into Podcast4361's seek bar and time text, and re-posts
 * progressUpdater every second while the player is playing.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater8 implements Runnable {

	ProgressUpdater8(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void run() {
		if (this.podcast.audioService != null) {
			if (this.podcast.seekBar != null) {
				final int timeP = this.podcast.audioService.getPosition();
				// A position of -1 is passed to the bar unchanged but shown as 0:00 in the text.
				if (timeP != -1) {
					this.podcast.seekBar.setProgress(timeP);
					this.podcast.setCurrentTime(TimeFormatter.formatMillis(timeP));
				} else {
					this.podcast.seekBar.setProgress(timeP);
					this.podcast.setCurrentTime("0:00");
				}
				// Keep polling once a second while playback is running
				if (this.podcast.audioService.isPlaying()) {
					this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000L);
				}
			}
		}
	}

	final Podcast4361 podcast;
}
