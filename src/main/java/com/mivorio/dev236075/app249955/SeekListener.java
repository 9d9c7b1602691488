/*
 * Connects the seek bar of a Podcast4375 episode screen to playback. A user drag seeks the service
 * only on the screen's own track, and the thumb position also reaches the time label and the audio
 * cache.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the bar on the track it plays; on any other track only the
 * time label and the position kept in the cache follow the thumb.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast4375_Episode episode;

	SeekListener(Podcast4375_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates made by code are ignored, so the progress updater never triggers a seek.
		if (fromUser && episode.audioService != null) {
			// Compares the service's track index with currentTrackIndex after the playlist check.
			// Any mismatch or a null playlist skips the seek.
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
				episode.audioService.seekTo(progress);
			}
			// The label is updated even without a seek.
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			// The position is stored under the current file URL, so reopening that track can
			// resume from it. A null cache skips this step.
			if (episode.audioCache != null) {
				episode.audioCache.setPosition(episode.getCurrentFileUrl(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
