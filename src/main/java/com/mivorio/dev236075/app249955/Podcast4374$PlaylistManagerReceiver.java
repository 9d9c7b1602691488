/*
 * Completes the background playlist work the activity starts with Podcast4374_PlaylistManager
 * intents. A PLAYLIST_LOADED broadcast installs the stored playlist, PLAYLIST_NOT_LOADED falls
 * back to building it anew, and PLAYLIST_EXPANDED installs the newly built playlist and stops the
 * refresh spinner; an ERROR with status ERROR_EXPANDING also stops the spinner. The new playlist
 * is read from the static Podcast4374_PlaylistManager.getCurrentPlaylist rather than from the
 * intent extras.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4374$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4374 activity;
    
    public Podcast4374$PlaylistManagerReceiver(Podcast4374 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The playlist has been loaded from local storage.
            boolean updatePlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // updatePlayer above was computed against the old playlist field, before it is
            // replaced; it is true only when the service had no playlist or held that same
            // playlist, so a service busy with another playlist is not switched. Repeat resets to
            // the default OFF, while shuffle keeps what getPlayOrder reports, still read from the
            // old playlist or the service.
            RepeatMode repeatMode = Podcast4374.getDefaultRepeatMode();
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist loadedPlaylist = Podcast4374_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist carries the service's current track over to the new copy
                // when it can; setupListAdapter then rebinds the list to the new playlist and
                // restores the scroll position saved in activity preferences.
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                // Only the loaded path saves here; expandPlaylist asks the manager to save after
                // expanding instead.
                activity.savePlaylist();
                if (updatePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Podcast4374.isListPositionRestored();
                Podcast4374.isSeekBarEnabled();
                Podcast4374.shouldAutoPlay();
                // The options menu is rebuilt so go-to-current-track is checked again against the
                // new playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable stored playlist: expandPlaylist sends the EXPAND request and shows the
            // refresh spinner.
            activity.expandPlaylist();
        }  else if ("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updatePlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Same steps as the loaded case, without the immediate save.
            RepeatMode repeatMode = Podcast4374.getDefaultRepeatMode();
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist loadedPlaylist = Podcast4374_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                if (updatePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Podcast4374.shouldAutoPlay();
                activity.invalidateOptionsMenu();
            }
            
            // The spinner stops even when getCurrentPlaylist returned null.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            
        } else if ("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.ERROR".equals(action)) {
            String sStatus = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (sStatus != null) {
                // valueOf throws IllegalArgumentException if the extra is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
                switch (status) {
                    // Only an expansion failure stops the spinner; other error statuses leave the
                    // screen as it is.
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
