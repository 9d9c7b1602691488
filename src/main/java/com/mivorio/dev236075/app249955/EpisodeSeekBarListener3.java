/*
 * Seek bar listener for the episode screen that acts only on user drags. The service seeks only
 * when it is on this episode's playlist and track. The time label and the cache service's stored
 * position for the current URL are updated in every case.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Podcast4246_Episode episode;

	EpisodeSeekBarListener3(Podcast4246_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Set progress text
		if (fromUser && episode.audioService != null) {
			boolean samePlaylist = episode.playlist != null
					&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean sameTrack = samePlaylist
					&& episode.audioService.getTrackIndex() == episode.trackIndex;
			if (sameTrack) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.setPosition(episode.getCurrentUrl(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Not used
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Not used
	}
}
