package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles the episode's playlist with
 * whatever the service already holds.
 */
final class PlaybackServiceConnection implements
        android.content.ServiceConnection
{

    PlaybackServiceConnection(Podcast4370_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName classname,
            IBinder ibinder)
    {
        // Get service
        episode.audioService = (AudioService) ((ServiceBinder)ibinder).getService();

        // The connected flag and progress sync are set only when the binder yields a service.
        if (episode.audioService != null)
        {
            // Flag service connected
            episode.serviceBound = true;

            // Sync up if there is a track
            episode.syncProgress();
            
            // Check if there is an existing playlist
            if (episode.playlist != null) {            	
                // Get service playlist
                Playlist playlist = episode.audioService.getPlaylist();
                // A service playlist with no items counts as inactive, so ours replaces it below.
                boolean serviceActive = playlist != null && (playlist.size() != 0);
                
            	// A matching service playlist is adopted so both sides share one instance. A
            	// different one is replaced only when the service is not preparing, playing or
            	// paused, so other playback is not interrupted.
            	if (serviceActive) {
	                // Check if the audio service is playing items from our playlist
	            	if (episode.playlist.matches(playlist))
	            	{
	            		// Use the service playlist
	            		episode.playlist = playlist;
	            	} else {
	            		// See if the service is idle. If so then pass our playlist to it
        				if ((playlist.getState() != PlaybackState.Preparing) && 
            					(playlist.getState() != PlaybackState.Playing) && 
            					(playlist.getState() != PlaybackState.Paused)) {
	            			// Set the service playlist, but preserve ours  
	        				episode.audioService.setPlaylist(episode.playlist);
	        				// syncPlaylist always follows setPlaylist, in both branches; keep that
	        				// order.
	        				episode.audioService.refresh();
	            		}
	            	}
            	} else {                	
        			// Set the service playlist, but preserve ours  
    				episode.audioService.setPlaylist(episode.playlist);
    				episode.audioService.refresh();
            	}

                // Update the options menu to reflect this track's state
                episode.invalidateOptionsMenu();

                // When the service is paused on this episode's track with the same item, the
                // episode's timer is paused too so the display matches.
                if ((episode.audioService != null) &&
                		(episode.playlist.getCurrentIndex() == episode.currentTrack) &&
                		(episode.audioService.playbackState == PlaybackState.Paused)) {
                	AudioItem audioItem = episode.playlist.getCurrentItem();
                	if ((audioItem != null) && audioItem.isSameItem(episode.audioService.getCurrentItem())) {
                		episode.pauseTimer();
                	}
                }
                
            } else {
                // Get service playlist
                Playlist playlist = episode.audioService.getPlaylist();
                // Here a count above zero is required, which for a non-negative count is the same
                // test as the != 0 above.
                boolean serviceActive = playlist != null && (playlist.size() > 0);

                // If there is no playlist loaded in this podcast, but there is one loaded in the
                // service,
                // then these are probably coming from the same podcast. Otherwise just ignore it.
                
                if (serviceActive && (episode.audioService.getMode() == 2))
                {
                    // Get class name of type we would expect to see	
                    String expectedName = episode.getClass().getName();
    	        	// The owner class name must match exactly, while the owner tag only needs to
    	        	// appear inside our class name.
    	        	String serviceName1 = playlist.getOwnerClassName();
    	        	String serviceName2 = playlist.getOwnerName();
                	// See if class names match
                	if (expectedName.equals(serviceName1) || expectedName.contains(serviceName2)) {
                		// Set our playlist to be the same as the service playlist
                		episode.playlist = playlist;

                		// Update info
                		episode.loadTrack(episode.playlist.getCurrentIndex());
                	}
                }
            }
        }
    }

    /**
     * Only the reference and the flag are cleared; the playlist the episode holds is kept.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        // Set our flag
        episode.serviceBound = false;

        // Clear state
        episode.audioService = null;
    }

    final Podcast4370_Episode episode;
}
