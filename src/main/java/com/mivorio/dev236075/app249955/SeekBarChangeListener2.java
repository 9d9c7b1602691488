/*
 * Applies user drags of the seek bar to playback. It seeks the audio service only when that
 * service is on this screen's playlist and track. It always updates the time label and, if the
 * cache is bound, stores the new position for the current URL.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {
	final Podcast4360_Episode episode;

	SeekBarChangeListener2(Podcast4360_Episode episodeParam) {
		this.episode = episodeParam;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores progress changes made in code, so a setProgress call from a progress updater
		// never causes a seek.
		if (fromUser && this.episode.audioService != null) {
			boolean playing = false;
			if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
				playing = true;
			}

			if (playing && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
				this.episode.audioService.seekTo(progress);
			}

			this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (this.episode.audioCache != null) {
				this.episode.audioCache.setPosition(this.episode.getCurrentUrl(), progress);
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
