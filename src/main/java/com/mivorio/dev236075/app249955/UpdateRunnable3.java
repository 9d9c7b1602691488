/*
 * Copies the audio service position into the podcast screen's progress bar and time label, and
 * reposts itself every second while the service is playing.
 */
package com.mivorio.dev236075.app249955;

final class UpdateRunnable3 implements Runnable {
	final Podcast4360 podcast;

	UpdateRunnable3(Podcast4360 podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void run() {
		if (this.podcast.audioService != null) {
			if (this.podcast.progressBar != null) {
				int position = this.podcast.audioService.getPosition();
				// A position of -1 is still passed to the bar, but the label shows 0:00 instead of
				// a formatted time.
				if (position != -1) {
					this.podcast.progressBar.setProgress(position);
					this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					this.podcast.progressBar.setProgress(position);
					this.podcast.setCurrentTime("0:00");
				}

				if (this.podcast.audioService.isPlaying()) {
					this.podcast.progressBar.postDelayed(this.podcast.positionUpdater, 1000L);
				}
			}
		}
	}
}
