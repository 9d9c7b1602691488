/*
 * Binds the podcast activity to the audio service. On connect it stores the service and sets the
 * bound flag, then reconciles the activity's playlist with the one the service holds. It then
 * starts a cache refresh and rebuilds the options menu. Disconnect only clears the bound flag and
 * leaves the audioService reference set.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {

    final Podcast4362 podcast;

    AudioServiceConnection8(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioServiceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            // A null playlist and a size-0 playlist are both treated as empty, so the service
            // takes the activity's playlist and shuffle mode.
            if (playlist == null || playlist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
            } else if (this.podcast.playlist.matches(playlist)) {
                // The service's instance replaces the activity's, so both refer to the same
                // playlist object.
                this.podcast.playlist = playlist;
                this.podcast.audioService.refresh();
                this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            this.podcast.startCacheRefresh();
            // Playback starts on connect only when needsSync was set beforehand.
            if (this.podcast.needsSync) {
                this.podcast.refreshListAdapter(this.podcast.getListView());
            }
        }
        // This runs even when the playlist or service is null, so the menu reflects the new bound
        // state.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioServiceBound = false;
    }
}
