/*
 * Connects the Podcast4249 list screen to the audio cache service. On connect it switches the
 * service to this screen's cache file, hands it to the list adapter as its cache store and starts
 * a cache refresh. On disconnect it cancels any running load task and detaches the store.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {
    final Podcast4249 podcast;

    PodcastCacheServiceConnection(Podcast4249 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // Clearing the store keeps the adapter from using a service that is no longer bound.
            adapter.setCacheStore((CacheStore) null);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        String cacheName = "Podcast4249_cache.dat";
        podcast.audioCacheService.switchCache(cacheName);
        boolean active = podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
        // The audio service is refreshed only when it holds this screen's playlist, so a session
        // on another playlist is not touched.
        if (active) {
            podcast.audioService.refresh();
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }
        podcast.startCacheRefresh();
    }
}
