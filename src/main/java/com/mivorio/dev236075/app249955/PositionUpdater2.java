/*
 * Updates the Podcast4257 episode's seek bar and time text while the service plays or pauses this
 * episode's track, and reposts itself each second during playback.
 */
package com.mivorio.dev236075.app249955;

final class PositionUpdater2 implements Runnable{
    final Podcast4257_Episode episode;
	
	PositionUpdater2(Podcast4257_Episode episode){
        this.episode = episode;
	}

	public final void run()
	{
		if(episode.seekBar!=null && episode.audioService!=null)
		{			
			if (episode.audioService.isPlaying() || episode.audioService.isPaused())
			{
			    boolean isCurrentEpisode = episode.playlist!=null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			    if (isCurrentEpisode)
			    {
			    	// The playlist must match and the index must equal currentTrackIndex;
			    	// otherwise the bar is left untouched.
			    	isCurrentEpisode = episode.audioService.getTrackIndex()==episode.currentTrackIndex;
			    }
			    
			    if (isCurrentEpisode)
			    {
			    	int time = episode.audioService.getPosition();
			    	// Zero or negative positions are shown as 0 and "0:00".
			    	if (time>0)
			    	{
			    		episode.seekBar.setProgress(time);			    	
			    		episode.setCurrentTime(TimeFormatter.formatMillis(time));
			    	}
			    	else
			    	{
			    		episode.seekBar.setProgress(0);			    	
			    		episode.setCurrentTime("0:00");
			    	}
			    }
			    // The repost happens only while playing, so a paused track is updated once.
			    if(episode.audioService.isPlaying())
			        episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
			}
		}
	}
}
