/*
 * Handles the playlist manager service's results for the Podcast4248 activity. A successful load
 * or expansion takes Podcast4248_PlaylistManager's static current playlist, installs it as the
 * activity's playlist with repeat OFF and the activity's play order, syncs it with the bound audio
 * service and rebuilds the list adapter. A failed load falls back to expanding from the bundled
 * resource arrays, whose outcome arrives as another broadcast handled here. The refresh progress
 * shown by expandPlaylist is hidden when expansion succeeds or reports ERROR_EXPANDING.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4248$PlaylistManagerReceiver extends BroadcastReceiver {
         
        final Podcast4248 activity;
        
        public Podcast4248$PlaylistManagerReceiver(Podcast4248 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            // fPlayOnLoad is computed before activity.playlist is replaced, so it compares the
            // service with the old playlist: true when the service has no playlist or was on the
            // same one, false when it is unbound or on another playlist.
            if ("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // If we were previously playing then resume playback
                boolean fPlayOnLoad = (activity.audioService != null 
                                && (activity.audioService.getPlaylist() == null 
                                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                
                // Repeat is set to OFF on every load, independent of the REPEAT_MODE value that
                // the activity's setRepeatMode stores in preferences.
                final RepeatMode repeatMode = RepeatMode.OFF;
                final ShuffleMode shuffleMode = activity.getPlayOrder();
                
                // The result is passed through the manager's static current playlist rather than
                // the intent; a null result leaves the activity's playlist and list untouched.
                Playlist p = Podcast4248_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    activity.playlist = p;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    
                    // Syncing first carries the service's current index and playback state into
                    // the new playlist, so the adapter built next can mark the playing row.
                    activity.syncPlaylistWithService(activity.playlist);
                    
                    activity.setupListAdapter(activity.getListView());
                    
                    // A loaded playlist is saved back right away; the expanded branch below skips
                    // this because expandPlaylist already asks the manager to save after
                    // expanding.
                    activity.savePlaylist();
                    
                    if (fPlayOnLoad) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    
                    // Rebuilds the options menu so onPrepareOptionsMenu re-evaluates the
                    // go-to-current-track item against the new playlist.
                    activity.invalidateOptionsMenu();
                }
                
            } else if ("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Without a usable saved playlist the activity rebuilds it from resources;
                // expandPlaylist also shows the refresh progress until PLAYLIST_EXPANDED or ERROR
                // arrives.
                activity.expandPlaylist();
                
            } else if ("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // If we were previously playing then resume playback
                boolean fPlayOnLoad = (activity.audioService != null 
                                && (activity.audioService.getPlaylist() == null 
                                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                
                final RepeatMode repeatMode = RepeatMode.OFF;
                final ShuffleMode shuffleMode = activity.getPlayOrder();
                
                Playlist p = Podcast4248_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    activity.playlist = p;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    
                    activity.syncPlaylistWithService(activity.playlist);
                    
                    activity.setupListAdapter(activity.getListView());
                    
                    if (fPlayOnLoad) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    
                    activity.invalidateOptionsMenu();
                }
                
                // Progress is hidden even when the manager returned no playlist, so the spinner
                // never outlives an expansion broadcast.
                activity.hideRefreshProgress();
                
            } else if ("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                
            } else if ("com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
                
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a string that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING gets handling and every other
                    // status is ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    
                    switch (status) {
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
