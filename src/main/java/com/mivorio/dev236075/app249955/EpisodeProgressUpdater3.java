/*
 * Self-rescheduling runnable that copies the audio service's position into the episode's seek bar
 * and time label while the service is playing or paused. The bar moves only when the service is on
 * this episode's playlist and track, and a position of zero or less shows 0:00. The runnable
 * reposts itself every second while playing, so a pause or stop ends the loop.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater3 implements Runnable {
	final Podcast4246_Episode episode;

	EpisodeProgressUpdater3(Podcast4246_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean samePlaylist = episode.playlist != null
					&& episode.playlist.isSamePlaylist(episode.audioService
							.getPlaylist());
			boolean sameTrack = samePlaylist
					&& episode.audioService.getTrackIndex() == episode.trackIndex;
			if (sameTrack) {
				int time = episode.audioService.getPosition();
				if (time > 0) {
					episode.seekBar.setProgress(time);
					episode.setCurrentTime(TimeFormatter.formatMillis(time));
				}
				else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}
}
