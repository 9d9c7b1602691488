/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the current shuffle order with repeat off, is synced to
 * the audio service and redrawn, and the menu is rebuilt. A failed load falls back to expanding,
 * an expansion error stops the refresh spinner, and saved notices need no action.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4369$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4369 activity;

    public Podcast4369$PlaylistManagerReceiver(Podcast4369 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isCurrent;
        Playlist playlist;
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;
        if ("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist is replaced: the service counts as current when it
            // has no playlist or its playlist matches the old one, so it can be switched to the
            // new playlist below.
            isCurrent = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            repeatMode = RepeatMode.OFF;
            shuffleMode = this.activity.getPlaybackOrder();
            playlist = Podcast4369_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                Podcast4369.syncServicePlaylist(this.activity, this.activity.playlist);
                Podcast4369.refreshList(this.activity, this.activity.getListView());
                // Only a loaded playlist is saved back here; the expand request already asks the
                // manager to save after expanding.
                this.activity.savePlaylist();
                if (isCurrent) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is rebuilt by expansion, whose result returns as
            // PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            isCurrent = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            repeatMode = RepeatMode.OFF;
            shuffleMode = this.activity.getPlaybackOrder();
            playlist = Podcast4369_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                Podcast4369.syncServicePlaylist(this.activity, this.activity.playlist);
                Podcast4369.refreshList(this.activity, this.activity.getListView());
                if (isCurrent) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so the spinner is stopped either way.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant; only ERROR_EXPANDING changes anything.
                switch (PlaylistStatus.valueOf(statusText)) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
