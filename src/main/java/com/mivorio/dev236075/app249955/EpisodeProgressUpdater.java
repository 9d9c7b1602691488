/*
 * Self-rescheduling tick that moves the episode seek bar and time label to the audio service's
 * position once a second while playing. The display changes only when the service is on this
 * screen's playlist and track. While paused it updates once and stops posting.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater implements Runnable {
	final Podcast4371_Episode episode;
	
	EpisodeProgressUpdater(Podcast4371_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			// When the player is neither playing nor paused, nothing is updated or reposted, which
			// ends the loop.
			if (!episode.audioService.isPlaying() && !episode.audioService.isPaused())
				return;
			
			boolean matchingPlaylist = (episode.playlist != null &&
					episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
			
			boolean showProgres = (matchingPlaylist &&
				episode.audioService.getTrackIndex() == episode.trackIndex);
			
			if (showProgres) {
				int currentPosition = episode.audioService.getPosition();
				// A zero or negative position resets the bar and shows 0:00.
				if (currentPosition > 0) {
					episode.seekBar.setProgress(currentPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
			}
		}
	}
}
