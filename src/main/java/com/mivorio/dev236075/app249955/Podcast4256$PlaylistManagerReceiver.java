/*
 * Reacts to the playlist manager service's results for the podcast list activity. A loaded or
 * expanded playlist replaces the activity's playlist, with repeat forced off and the earlier
 * shuffle mode kept. It is then pushed to the audio service and redrawn. A failed load starts an
 * expansion instead. The refresh spinner is hidden when an expansion ends or fails with
 * ERROR_EXPANDING. Saved notices need no action.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4256$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4256 activity;

    public Podcast4256$PlaylistManagerReceiver(Podcast4256 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context,Intent intent) {
        boolean startNewPlaylist = false;
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced. It is true when the bound
            // service has no playlist or holds the playlist the activity showed until now.
            // Playback then follows the reload, and a different playlist in the service is left
            // alone.
            startNewPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode seqMode = RepeatMode.OFF;
            // Also read before the swap, so the shuffle mode comes from the old playlist, else
            // from the service, else SEQUENTIAL.
            ShuffleMode shuffleMode = activity.getPlayOrder();
            // The manager hands its result over through its static current playlist; null leaves
            // the activity unchanged.
            Playlist l = Podcast4256_PlaylistManager.getCurrentPlaylist();
            if(l != null) {
                activity.playlist = l;
                activity.playlist.setRepeatMode(seqMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Podcast4256.syncServicePlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                // Only the load path writes the playlist back; expandPlaylist already asks the
                // manager to save after expanding.
                activity.savePlaylist();
                if(startNewPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.invalidateOptionsMenu();
            }
        } else if("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the playlist is rebuilt from the resource
            // arrays through the manager.
            activity.expandPlaylist();
        } else if("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            startNewPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode seqMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist l = Podcast4256_PlaylistManager.getCurrentPlaylist();
            if(l != null) {
                activity.playlist = l;
                activity.playlist.setRepeatMode(seqMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Podcast4256.syncServicePlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                if(startNewPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.invalidateOptionsMenu();
            }
            // Hidden whether or not a playlist came back, so the spinner stops when the expansion
            // ends.
            activity.hideRefreshIndicator();
        } else if(!"com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if("com.mivorio.dev236075.app249955.Podcast4256.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
                if(statusStr != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Of the valid statuses, only ERROR_EXPANDING has an
                    // effect here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusStr);
                    switch(playlistStatus) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshIndicator();
                            break;
                    }
                }
            }
        }
    }
}
