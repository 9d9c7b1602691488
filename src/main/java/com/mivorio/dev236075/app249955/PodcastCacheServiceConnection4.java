/*
 * Connects the podcast list screen to the audio cache service. On connect it switches to the
 * Podcast4369_cache.dat store, refreshes the audio service if it plays this playlist, gives the
 * cache to the list adapter and starts a cache sync. On disconnect it cancels any pending
 * cacheLoadTask and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection4 implements ServiceConnection {
    final Podcast4369 podcast;

    PodcastCacheServiceConnection4(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder b = (ServiceBinder)binder;
        this.podcast.audioCacheService = (AudioCacheService)b.getService();
        this.podcast.cacheServiceBound = true;
        // The store is switched before the adapter and the sync read from it.
        this.podcast.audioCacheService.switchCache("Podcast4369_cache.dat");
        if(this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.refresh();
        }

        PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if(adapter != null) {
            adapter.setCacheStore(this.podcast.audioCacheService);
        }

        Podcast4369.startCacheSync(this.podcast);
    }

    public void onServiceDisconnected(ComponentName className) {
        this.podcast.cacheServiceBound = false;
        if(this.podcast.cacheLoadTask != null) {
            // cancel(true) may interrupt the running task, and the field is cleared so no finished
            // or cancelled task stays referenced.
            this.podcast.cacheLoadTask.cancel(true);
            this.podcast.cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if(adapter != null) {
            adapter.setCacheStore((CacheStore)null);
        }

    }
}
