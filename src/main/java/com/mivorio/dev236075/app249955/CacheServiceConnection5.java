/*
 * Binds the podcast list screen to the audio cache service. On connect it stores the service,
 * selects the cache file and refreshes the player when it holds the same playlist. It then hands
 * the cache to the list adapter and starts a CacheSyncTask4. On disconnect it cancels that task
 * and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Podcast4259 podcast;

    CacheServiceConnection5(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void onServiceConnected(ComponentName component, IBinder binder) {
        // Assumes the binder is a ServiceBinder whose service is an AudioCacheService; any other
        // binder fails the cast.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.podcast.audioCacheConnected = true;
        // The cache file is chosen before the refresh and the sync task run, so both read this
        // file's records.
        this.podcast.audioCacheService.switchCache("Podcast4259_cache.dat");
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.refresh();
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(this.podcast.audioCacheService);
        }
        // The task is kept in loadTask so onServiceDisconnected can cancel it.
        this.podcast.loadTask = new CacheSyncTask4(this.podcast);
        this.podcast.loadTask.execute();
    }

    public final void onServiceDisconnected(ComponentName component) {
        this.podcast.audioCacheConnected = false;
        if (this.podcast.loadTask != null) {
            // cancel(true) stops the sync between items, because its loop checks isCancelled
            // before each one.
            this.podcast.loadTask.cancel(true);
            this.podcast.loadTask = null;
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore((CacheStore) null);
        }
    }
}
