/*
 * Handles the playlist manager service's broadcasts for the list activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given repeat OFF and the
 * screen's shuffle mode. It is then synced to the audio service and bound to the list, and a
 * loaded one is also saved back. A failed load falls back to expanding the playlist from
 * resources, and an expansion or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4372$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4372 activity;
    
    public Podcast4372$PlaylistManagerReceiver(Podcast4372 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced. It is true when the service has
            // no playlist or still uses the old one, and only then does the service receive the
            // new playlist below.
            boolean wasPlaying = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
            
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            
            // The result arrives through the manager's static slot, not the intent; a null slot
            // leaves the current list and menu untouched.
            Playlist tempPlaylist = Podcast4372_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null) {        
                this.activity.playlist = tempPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                
                // The sync runs before the adapter is set up, so the service's current track and
                // playback state are copied into the new playlist before the list draws it.
                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());
                
                /*
                 * Save the updated playlist
                 */
                this.activity.savePlaylist();
    
                /*
                 * If the audio service was using this playlist, hand it the new one
                 */
                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                
                this.activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            /*
             * The playlist could not be loaded: expand it instead
             */
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = (this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
            
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();

            // Unlike the loaded branch, no save is requested here, because expandPlaylist already
            // asked the manager to save after expanding.
            Playlist tempPlaylist = Podcast4372_PlaylistManager.getCurrentPlaylist();
            if (tempPlaylist != null) {                
                this.activity.playlist = tempPlaylist;

                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);

                this.activity.syncPlaylist(this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());

                /*
                 * If the audio service was using this playlist, hand it the new one
                 */
                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.invalidateOptionsMenu();
            }
            
            // Hidden whether or not a playlist arrived, so an expansion that yields nothing still
            // stops the spinner.
            this.activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a status string that is not a
                // PlaylistStatus constant name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
