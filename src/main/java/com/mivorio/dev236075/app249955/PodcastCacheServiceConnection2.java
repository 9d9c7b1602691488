/*
 * Binds Podcast4253 to the AudioCacheService. On connect it switches to the Podcast4253_cache.dat
 * cache, marks the audio service active if it holds this playlist, gives the list adapter the
 * cache store and starts a cache load. On disconnect it cancels any running cache load and
 * detaches the store from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection2 implements ServiceConnection {
    private final Podcast4253 podcast;

    PodcastCacheServiceConnection2(Podcast4253 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        podcast.audioCache = (AudioCacheService)((ServiceBinder)binder).getService();
        podcast.audioCacheBound = true;

        podcast.audioCache.switchCache("Podcast4253_cache.dat");

        // setActive(true) is called only when the audio service is bound and holds the same
        // playlist this screen shows.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setActive(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) adapter.setCacheStore(podcast.audioCache);

        // Started last, after the cache file is selected and the adapter holds the store.
        Podcast4253.startCacheLoad(podcast);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        podcast.audioCacheBound = false;

        // A running load is cancelled with interruption and dropped when the cache service goes
        // away.
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        // audioCache itself keeps its old reference; only the bound flag and the adapter's store
        // are reset.
        if (adapter != null) adapter.setCacheStore((CacheStore)null);
    }
}
