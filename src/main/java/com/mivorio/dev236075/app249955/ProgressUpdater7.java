/*
 * Updates the episode's seek bar and time label from the audio service while it is playing or
 * paused, and reposts itself every second while playing.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater7 implements Runnable {
	final Podcast4360_Episode episode;

	ProgressUpdater7(Podcast4360_Episode episodeParam) {
		this.episode = episodeParam;
	}

	@Override
	public final void run() {
		if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
			boolean playing = false;
			if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
				playing = true;
			}

			// Draws only the track this screen shows; a position of 0 or below displays as 0:00.
			if (playing && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
				int position = this.episode.audioService.getPosition();
				if (position > 0) {
					this.episode.seekBar.setProgress(position);
					this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					this.episode.seekBar.setProgress(0);
					this.episode.setCurrentTime("0:00");
				}
			}

			if (this.episode.audioService.isPlaying()) {
				// Paused playback ends the loop after one update, and it restarts only when the
				// runnable is posted again.
				this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
			}
		}
	}
}
