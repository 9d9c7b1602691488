/*
 * Binds the podcast activity to the cache service. On connect it stores the service and switches
 * it to this activity's cache file. It refreshes the audio service if both hold the same playlist,
 * gives the cache to the list adapter and starts a cache refresh. Disconnect clears the bound
 * flag, cancels any running cache sync task and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Podcast4362 podcast;

    CacheServiceConnection8(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.cacheServiceBound = true;
        // switchCache runs before anything reads the cache, so the refresh and the adapter see
        // this activity's entries.
        this.podcast.audioCacheService.switchCache("Podcast4362_cache.dat");
        // The refresh runs only when the audio service and playlist are both set and
        // isSamePlaylist holds for the service's playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.refresh();
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(this.podcast.audioCacheService);
        }
        this.podcast.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.cacheServiceBound = false;
        if (this.podcast.cacheSyncTask != null) {
            // cancel(true) may interrupt the background pass, and the field is then cleared so it
            // no longer points at a cancelled task.
            this.podcast.cacheSyncTask.cancel(true);
            this.podcast.cacheSyncTask = null;
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(null);
        }
    }
}
