/*
 * Handles user drags on the episode seek bar: seeks the audio service when it is on this track,
 * updates the time text and stores the position in the cache service.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener7 implements SeekBar.OnSeekBarChangeListener {

	EpisodeSeekBarListener7(Podcast4254_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made by setProgress in code report fromUser as false and are ignored; without an
		// audio service nothing is stored, even if the cache service is bound.
		if (fromUser && episode.audioService != null) {
			boolean playingRemote = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean playingCurrent = playingRemote && episode.audioService.getTrackIndex() == episode.currentTrack;
			if (playingCurrent)
				episode.audioService.seekTo(progress);
			// The time text and stored position change even when the service is playing another
			// track.
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null)
				episode.cacheService.setPosition(episode.getCurrentFile(), progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	final Podcast4254_Episode episode;
}
