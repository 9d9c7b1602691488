/*
 * Turns seek bar drags on a Podcast4258_Episode screen into seeks and cache position updates. Only
 * user changes are handled; the start and stop callbacks do nothing.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Podcast4258_Episode episode;
	
	SeekBarListener3(Podcast4258_Episode podcast4258_episode){
		episode = podcast4258_episode;
	}
	
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		// Programmatic changes, such as those from the progress updater, have flag false and are
		// ignored, so they cause no feedback seeks.
		if (flag && episode.audioService!=null)
		{
		    boolean isCurrentEpisode = episode.playlist!=null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
		    if (isCurrentEpisode)
		    {
		    	// A seek happens only when the service plays this playlist at index currentTrack.
		    	isCurrentEpisode = episode.audioService.getTrackIndex()==episode.currentTrack;
		    }
		    
		    if (isCurrentEpisode)
		    	episode.audioService.seekTo(i);
            // The time text follows the drag in every case, even without a seek.
            episode.setCurrentTimeText(TimeFormatter.formatMillis(i));
            
            // The dragged position is passed to setPosition for the current file even when no seek
            // happened.
            if (episode.audioCache!=null)
            	episode.audioCache.setPosition(episode.getCurrentFile(),i);
                
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
