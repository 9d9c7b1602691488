/*
 * Refreshes the seek bar and time text from the audio service position. While the service is
 * playing, it posts clickRunnable again after one second.
 */
package com.mivorio.dev236075.app249955;

final class PlaylistProgressUpdater implements Runnable {
		
		final Podcast4375 playlist;

		PlaylistProgressUpdater(Podcast4375 activity) { super(); this.playlist = activity; }
		
		@Override
		public void run() {				
			if (playlist.audioService != null)
			{
				// Update based on current position
				if (playlist.seekBar != null) {
					int position = playlist.audioService.getPosition();
					
					// A position of -1 is still passed to setProgress, while the text shows 0:00
					// instead of a formatted time.
					if (position != -1) {
						playlist.seekBar.setProgress(position);
						playlist.setCurrentTimeText(TimeFormatter.formatMillis(position));					
					} else {
						playlist.seekBar.setProgress(position);
						playlist.setCurrentTimeText("0:00");
					}
					
					// Update position after one second only if playback is active
					if (playlist.audioService.isPlaying())
						playlist.seekBar.postDelayed(playlist.clickRunnable, 1000);
				}
			}
		}
}
