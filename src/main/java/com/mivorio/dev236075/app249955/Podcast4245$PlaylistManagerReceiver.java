/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded list
 * replaces the activity's playlist, gets repeat OFF and the current shuffle mode, and is pushed
 * into the service state and the list view. The service gets its own copy too when it held no list
 * or a matching one. Loaded lists are saved again. Expanded ones are not, and the refresh spinner
 * is hidden. A not-loaded result starts an expansion from the resource arrays, and an expansion
 * error status stops the spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4245$PlaylistManagerReceiver extends BroadcastReceiver {
		
	final Podcast4245 activity;
	
	public Podcast4245$PlaylistManagerReceiver(Podcast4245 podcast) {
		super();
   		activity = podcast;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// The match test runs before activity.playlist is replaced, so it compares the service's
		// list with the old one. It also counts as a match when the service has no list yet, which
		// lets a freshly bound service receive the new list.
		if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Use the loaded playlist
		    boolean playerIsPlaylist = 
                activity.audioService != null && (activity.audioService.getPlaylist() == null 
                || activity.audioService.getPlaylist().matches(activity.playlist));
	        // Every newly applied list has its repeat reset to OFF. Shuffle carries over through
	        // getShuffleMode, which still sees the old list at this point.
	        RepeatMode repeatMode = RepeatMode.OFF;
       	    ShuffleMode shuffleMode = activity.getShuffleMode();
            // The manager hands the result over through its static current-playlist slot. A null
            // result leaves the activity's list and spinner untouched in this branch.
            Playlist list = Podcast4245_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.applyPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // The save goes through the manager, which also stores this list as its current
                // playlist.
                activity.savePlaylist();
                if (playerIsPlaylist) { // Preserve playback
			        // Update the service's copy of the playlist
			        activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // Rebuilds the action bar menu so the visibility of goto_current_track reflects
                // the new list.
                activity.invalidateOptionsMenu();
            }
		} else if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist found, so create one from the resources.
            activity.expandPlaylist();
		} else if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same match rule as in the loaded case, evaluated against the list that is about to
            // be replaced.
            boolean playerIsPlaylist = 
                activity.audioService != null && (activity.audioService.getPlaylist() == null 
                || activity.audioService.getPlaylist().matches(activity.playlist));
	        RepeatMode repeatMode = RepeatMode.OFF;
	        ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist list = Podcast4245_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.applyPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (playerIsPlaylist) { // Preserve playback
	                // Update the service's copy of the playlist
	                activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.invalidateOptionsMenu();
            }
			// The spinner is hidden even when no list came back, ending the progress that
			// expandPlaylist started.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to update when the playlist is saved
		} else if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
	        if (status != null) {
	            // valueOf throws IllegalArgumentException for a string that is not a
	            // PlaylistStatus name. Only ERROR_EXPANDING has an effect.
	            PlaylistStatus s = PlaylistStatus.valueOf(status);
				switch (s) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
	        }
		}
    }
}
