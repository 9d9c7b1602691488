/*
 * Updates the episode's seek bar and time text from the audio service while it is playing or
 * paused. It reposts itself each second while playback runs.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater5 implements Runnable
{
	final Podcast4258_Episode episode;
	
	EpisodeProgressUpdater5(Podcast4258_Episode episode)
	{
		this.episode = episode;
	}
	
    public final void run()
    {
        if (episode.seekBar != null && episode.audioService != null && 
        		(episode.audioService.isPlaying() || episode.audioService.isPaused()) )
        {
		    boolean isCurrentEpisode = episode.playlist!=null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
		    if (isCurrentEpisode)
		    {
		    	// The position is shown only when both the playlist and the track index match this
		    	// episode, so other tracks never move this seek bar.
		    	isCurrentEpisode = episode.audioService.getTrackIndex()==episode.currentTrack;
		    }
		    
		    if (isCurrentEpisode)
		    {
		    	int time = episode.audioService.getPosition();
		    	// A position of zero or less is shown as 0 and "0:00" instead of being formatted.
		    	if (time>0)
		    	{
		    		episode.seekBar.setProgress(time);			    	
		    		episode.setCurrentTimeText(TimeFormatter.formatMillis(time));
		    	}
		    	else
		    	{
		    		episode.seekBar.setProgress(0);			    	
		    		episode.setCurrentTimeText("0:00");
		    	}
		    }
            // Paused playback gets one update and no repost, so the loop stops until it is posted
            // again.
            if (episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
        }
    }
}
