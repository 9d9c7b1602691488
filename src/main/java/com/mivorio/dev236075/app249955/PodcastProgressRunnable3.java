/*
 * Self-rescheduling tick that sets the podcast screen's seek bar and time text from the audio
 * service position, reposting every 1000 ms while playing.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressRunnable3 implements Runnable {

	PodcastProgressRunnable3(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.progressSeekBar != null) {
				int currentPosition = podcast.audioService.getPosition();
				// A position of -1 is passed to the bar unchanged and shown as 0:00; any other
				// value, including 0, is formatted as a time.
				if (currentPosition != -1) {
					podcast.progressSeekBar.setProgress(currentPosition);
					podcast.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					podcast.progressSeekBar.setProgress(currentPosition);
					podcast.setCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying())
					podcast.progressSeekBar.postDelayed(podcast.updateRunnable, 1000L);
			}
		}
	}

	final Podcast4256 podcast;
}
