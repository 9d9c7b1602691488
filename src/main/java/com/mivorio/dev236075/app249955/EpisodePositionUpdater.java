/*
 * Reads the playback position from the AudioService held by a Podcast4249_Episode screen and
 * writes it into that screen's seek bar and time text.
 */
package com.mivorio.dev236075.app249955;

/**
 * While the service is on this screen's track, refreshes the seek bar and time label. It reposts
 * itself every 1000 ms only while playing.
 */
final class EpisodePositionUpdater implements Runnable {
	final Podcast4249_Episode episode;

	EpisodePositionUpdater(Podcast4249_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		AudioService service = episode.audioService;
		if (episode.seekBar == null || service == null) {
			return;
		}
		// Acts only when the service is playing this same list at this same index. Otherwise the
		// screen is left alone and nothing is reposted, which ends the loop.
		if (episode.playlist != null && episode.playlist.matches(service.getPlaylist())
				&& service.getTrackIndex() == episode.trackIndex) {
			int position = service.getPosition();
			// A negative position is shown as 0 on the bar and as "0:00" in the label.
			episode.seekBar.setProgress(Math.max(position, 0));
			episode.setCurrentTimeText(position > 0 ? TimeFormatter.formatMillis(position) : "0:00");
			if (service.isPlaying()) {
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
			}
		}
	}
}
