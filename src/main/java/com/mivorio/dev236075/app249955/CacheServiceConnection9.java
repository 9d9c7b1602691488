/*
 * Binds the audio cache service for a Podcast4363 screen. On connect it stores the service and
 * switches it to the Podcast4363_cache.dat store. It then refreshes the audio service if that
 * service holds this same playlist, gives the cache to the list adapter and starts the cache load
 * task. On disconnect it cancels any running load task and detaches the cache from the adapter,
 * but leaves cacheService set.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Podcast4363 podcast;

    CacheServiceConnection9(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;
        podcast.cacheService.switchCache("Podcast4363_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.refresh();
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.cacheService);
        }

        Podcast4363.startCacheLoadTask(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheServiceBound = false;
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }
    }
}
