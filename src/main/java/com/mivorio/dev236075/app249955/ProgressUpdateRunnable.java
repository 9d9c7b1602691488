/*
 * Syncs the episode seek bar and time text with the service position while the service is playing
 * or paused, and posts positionUpdater again after 1000 ms only while playing. A paused service
 * therefore gets one update and no repost. The position is applied only when the service holds the
 * same playlist and its track index equals currentTrack; otherwise the bar is left unchanged.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdateRunnable implements Runnable {
    ProgressUpdateRunnable(Podcast4370_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null) {
            if (episode.audioService != null) {
                // When the service is neither playing nor paused nothing is updated or posted.
                if ((episode.audioService.isPlaying() == true) || (episode.audioService.isPaused() == true))
                {
                	boolean isSelected = false;

    	            // Check if our playlist is loaded in the service and it is on the current track
    	            if (episode.playlist != null) {
    	                if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
    	                    if (episode.audioService.getTrackIndex() == episode.currentTrack) {
    	                    	isSelected = true;
    	                    }
    	                }
    	            }

                    if (isSelected)
                    {
	                    // Get audio position
	                    int pos = episode.audioService.getPosition();
	                    // Zero and negative positions, such as -1, both reset the bar to 0 and the
	                    // text to 0:00.
	                    if (pos > 0) 
	                    {
	                        episode.seekBar.setProgress(pos);                    
	                        episode.setCurrentTime(TimeFormatter.formatMillis(pos));
	                    } 
	                    else 
	                    {
	                        episode.seekBar.setProgress(0);
	                        episode.setCurrentTime("0:00");
	                    }
                    }

                    // See if we're running and update UI
                    if (episode.audioService.isPlaying() == true)
                    {                
                        // Update UI in 1 second
                        episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
                    }
                }
            }
        }
    }

    final Podcast4370_Episode episode;
}
