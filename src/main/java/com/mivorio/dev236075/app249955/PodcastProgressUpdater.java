/*
 * Ticks the podcast seek bar and time label from the audio service's position, reposting
 * initRunnable every second while playing. A position of -1 shows 0:00; any other value, including
 * 0, is formatted.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressUpdater implements Runnable {
	final Podcast4372 podcast;
	
	PodcastProgressUpdater(Podcast4372 podcast) {
		this.podcast = podcast;
	}
	
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int currentPosition = podcast.audioService.getPosition();
				if (currentPosition != -1) {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTime(
						TimeFormatter.formatMillis(currentPosition));
				} else {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTime("0:00");
				}
						
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.initRunnable, 1000);
				}
			}
		}
	}
}
