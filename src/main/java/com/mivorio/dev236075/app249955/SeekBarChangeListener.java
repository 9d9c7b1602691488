package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

/**
 * Listener for updating playback position as the user scrolls through the progress bar
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		final Podcast4374_Episode episode;
		
		SeekBarChangeListener(Podcast4374_Episode activity) { super(); this.episode = activity; }
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags act here; progress set by the updater also fires this callback, and
			// it must not seek.
			if (fromUser && episode.audioService != null) {
					boolean matches = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
					// Seek only when the service is on this episode's track. Otherwise only the
					// shown time and the cached position change.
					if (matches && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
						episode.audioService.seekTo(progress);
					}
					episode.setCurrentTime(TimeFormatter.formatMillis(progress));
					if (episode.audioCacheService != null)
						episode.audioCacheService.setPosition(episode.getCurrentFile(), progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Do nothing when starting to track the touch
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Do nothing when done tracking the touch
		}
}
