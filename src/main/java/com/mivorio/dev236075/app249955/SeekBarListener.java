/*
 * Turns a user's drag on the seek bar of one Podcast4249 episode screen into a seek on the audio
 * service. The dragged position is recorded for the screen's current file whether or not that file
 * is the one playing.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

/**
 * Seeks only when the service is on this screen's track. The time label and the stored position
 * follow every drag.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast4249_Episode episode;

	SeekBarListener(Podcast4249_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates made by code are ignored, so the position updater never triggers a seek.
		if (fromUser && episode.audioService != null) {
			// Requires both a matching playlist and an equal track index, so dragging the bar of a
			// different episode never moves the track that is playing.
			if (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.trackIndex) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			// The cache is optional. Without it, the dragged time is shown but not stored.
			if (episode.audioCache != null) {
				episode.audioCache.setPosition(episode.getCurrentFile(), progress);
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
