/*
 * Self-rescheduling runnable that copies the audio service's position into the podcast screen's
 * seek bar and time label, and reposts itself every second while the service is playing.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater4 implements Runnable {
	final Podcast4246 podcast;

	ProgressUpdater4(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int time = podcast.audioService.getPosition();
				// A position of -1 shows 0:00 in the label, while the -1 itself is passed to the
				// seek bar.
				if (time != -1) {
					int length = time;
					podcast.seekBar.setProgress(length);
					podcast.setCurrentTime(TimeFormatter.formatMillis(length));
				}
				else {
					podcast.seekBar.setProgress(time);
					podcast.setCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
				}
			}
		}
	}
}
