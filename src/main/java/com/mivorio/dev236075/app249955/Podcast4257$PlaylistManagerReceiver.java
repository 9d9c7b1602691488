/*
 * Applies playlist manager results to the activity. After a load or an expansion it takes the
 * playlist the manager holds as its current one, forces repeat OFF, keeps the activity's shuffle
 * order, hands the playlist to the audio service and the list, and refreshes the options menu; a
 * load also saves it, while an expansion hides the refresh spinner. A failed load starts an
 * expansion, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4257$PlaylistManagerReceiver 
  extends BroadcastReceiver 
{
    /**
     * Activity whose playlist field this receiver replaces and whose list, menu and spinner it
     * updates.
     */
    final Podcast4257 activity;
    
    public Podcast4257$PlaylistManagerReceiver(final Podcast4257 newActivity) 
    {
        super();
        
        activity = newActivity;
    }

    @Override
    public void onReceive(final Context context, 
            final Intent intent) 
    {
        final String action = intent.getAction();
        
        if ("com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True when the service is bound and either has no playlist or holds one matching the
            // activity's old playlist; it is computed before activity.playlist is replaced, so the
            // comparison is against the old list.
            boolean wasPlaying = 
                  (activity.audioService != null) && 
                  ((activity.audioService.getPlaylist() == null)
                          || (activity.audioService.getPlaylist().matches(activity.playlist)));
                                            
            // Repeat is reset to OFF on every load, whatever mode the repeat button last stored in
            // preferences.
            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlayOrder reads the old playlist's shuffle mode, so the user's shuffle choice
            // carries over to the new playlist.
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist newPlaylist = Podcast4257_PlaylistManager.getCurrentPlaylist();
            
            // With no current playlist in the manager, the activity, its list and its menu stay
            // unchanged.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                
                // transferPlaylist copies the service's current index and playback state onto the
                // new playlist before giving it to the service.
                activity.transferPlaylist(activity.playlist);
                
                activity.updateList(activity.getListView());
                
                // Only a load saves here; an expansion request already asks the manager to save
                // after expanding.
                activity.savePlaylist();

                // The service may already have the playlist from transferPlaylist; here it is
                // handed over again and refreshed whenever the old playlist matched.
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                // Rebuilding the menu lets onPrepareOptionsMenu re-evaluate the
                // go-to-current-track item against the new playlist.
                activity.invalidateOptionsMenu();
            }
        }        
        else if ("com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
        {
            // If nothing loaded, expand playlist.
            
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
        {
            // Same rule as for a load, taken before activity.playlist is replaced.
            boolean wasPlaying = 
                  (activity.audioService != null) && 
                  ((activity.audioService.getPlaylist() == null)
                     || (activity.audioService.getPlaylist().matches(
                           activity.playlist)));
                                            
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist newPlaylist = Podcast4257_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                
                activity.transferPlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when the manager holds no playlist, so it does not keep
            // spinning after an empty expansion.
            activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.ERROR".equals(action)) 
        {
            // The status arrives as an enum constant name.
            String statusText = 
                intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // A null status is skipped above; a name that matches no PlaylistStatus constant
                // makes valueOf throw IllegalArgumentException.
                PlaylistStatus status = 
                    PlaylistStatus.valueOf(statusText);
                
                // Only ERROR_EXPANDING has a visible effect; every other status reaches default
                // and does nothing.
                switch (status) {
                    case ERROR_EXPANDING:
                    {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    } // onReceive
}
