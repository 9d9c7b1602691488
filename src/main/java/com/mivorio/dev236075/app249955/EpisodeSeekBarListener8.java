/*
 * Handles user drags on the episode seek bar. The player seeks only when it is on this episode,
 * while the time text and the cached resume position follow the drag in every case.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener8 implements SeekBar.OnSeekBarChangeListener {

	EpisodeSeekBarListener8(final Podcast4361_Episode podcast4361_Episode) {
		this.episode = podcast4361_Episode;
	}

	public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
		// Progress changes that do not come from the user are ignored, so they never seek or
		// overwrite the cached position.
		if (b && this.episode.audioService != null) {
			// Only seek the player when it is playing this episode
			if ((this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
				this.episode.audioService.seekTo(n);
			}
			this.episode.setCurrentTime(TimeFormatter.formatMillis(n));
			if (this.episode.audioCache != null) {
				this.episode.audioCache.setPosition(this.episode.getCurrentUri(), n);
			}
		}
	}

	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

	final Podcast4361_Episode episode;
}
