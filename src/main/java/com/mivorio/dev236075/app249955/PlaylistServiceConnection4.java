/*
 * Binds the podcast list screen to the player service. On connect, when the screen has a playlist,
 * it gives the player that list if the player's list is empty, or adopts the player's list when
 * they match; either way it applies the screen's play order. It then starts a CacheSyncTask4 and
 * refreshes the list when a scroll to the track is pending. The options menu is invalidated on
 * every connect.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection4 implements ServiceConnection {
    final Podcast4259 podcast;

    PlaylistServiceConnection4(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void onServiceConnected(ComponentName component, IBinder binder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.podcast.audioServiceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist currentList = this.podcast.audioService.getPlaylist();
            // A non-empty player list that does not match is left as it is, and shuffle mode is
            // not changed in that case.
            if (currentList == null || currentList.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                this.podcast.audioService.setShuffleMode(this.podcast.getPlayOrder());
            } else if (this.podcast.playlist.matches(currentList)) {
                this.podcast.playlist = currentList;
                this.podcast.audioService.refresh();
                this.podcast.audioService.setShuffleMode(this.podcast.getPlayOrder());
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    // The adapter receives the adopted instance, so its rows follow the player's
                    // list.
                    adapter.setPlaylist(currentList);
                }
            }
            // The sync starts after the playlist choice, so it compares against the adopted list;
            // assigning loadTask here does not cancel an earlier task.
            this.podcast.loadTask = new CacheSyncTask4(this.podcast);
            this.podcast.loadTask.execute();
            if (this.podcast.pendingScrollToTrack) {
                Podcast4259.refreshListAdapter(this.podcast, this.podcast.getListView());
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName component) {
        // Only the flag is cleared; the audioService reference stays set.
        this.podcast.audioServiceBound = false;
    }
}
