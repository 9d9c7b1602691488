/*
 * Polls the audio service to move an episode screen's seek bar and time text, and reschedules
 * itself through positionUpdater every second while playback runs.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater6 implements Runnable {

	EpisodeProgressUpdater6(final Podcast4361_Episode podcast4361_Episode) {
		this.episode = podcast4361_Episode;
	}

	public void run() {
		if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
			// The position is shown only when the player holds this playlist at this track index;
			// otherwise the bar is left alone, but polling still continues.
			final boolean isCurrent = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
			if (isCurrent) {
				final int position = this.episode.audioService.getPosition();
				// A zero or negative position resets the bar and shows 0:00.
				if (position > 0) {
					this.episode.seekBar.setProgress(position);
					this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					this.episode.seekBar.setProgress(0);
					this.episode.setCurrentTime("0:00");
				}
			}
			// Keep polling once a second while playback is running
			if (this.episode.audioService.isPlaying()) {
				this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000L);
			}
		}
	}

	final Podcast4361_Episode episode;
}
