/*
 * Self-rescheduling tick that moves the episode seek bar and time text to the audio service's
 * position while the service is on this screen's playlist and track.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater4 implements Runnable {

	EpisodeProgressUpdater4(Podcast4254_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean playingRemote = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean playingCurrent = playingRemote && episode.audioService.getTrackIndex() == episode.currentTrack;
			if (playingCurrent) {
				int currentPosition = episode.audioService.getPosition();
				// A position of zero or less is shown as 0:00 with the bar at the start.
				if (currentPosition > 0) {
					episode.seekBar.setProgress(currentPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			// The tick reposts itself every 1000 ms only while playing, so a pause ends the loop
			// after one last update.
			if (episode.audioService.isPlaying())
				episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
		}
	}

	final Podcast4254_Episode episode;
}
