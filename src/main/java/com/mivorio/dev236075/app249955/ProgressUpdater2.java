/*
 * Updates the episode's seek bar and time text while the service is playing or paused. It does so
 * only when the service is on this playlist at the episode's track index. It reposts
 * positionUpdater every second while playing.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater2 implements Runnable {
		
		final Podcast4374_Episode episode;
		
		ProgressUpdater2(Podcast4374_Episode episode) { super(); this.episode = episode; }
		
		@Override
		public void run() {
			if (!(episode.seekBar != null && episode.audioService != null)) 
				return;
			
			if (!(episode.audioService.isPlaying() || episode.audioService.isPaused()))
				return;
				
			boolean isCurrentItem = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()) && 
									episode.audioService.getTrackIndex() == episode.currentTrackIndex;
			if (isCurrentItem)
			{
				int pos = episode.audioService.getPosition();
				// Zero or negative positions, such as -1, show as 0 and 0:00.
				if (pos > 0) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.formatMillis(pos));					
				}
				else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			} 
			
			if (episode.audioService.isPlaying())
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
		}
}
