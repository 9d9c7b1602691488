/*
 * On connect, stores the cache service, switches it to this activity's cache file, refreshes the
 * audio service when it plays this playlist, gives the cache to the list adapter, and starts the
 * cache status task. On disconnect, it clears the bound flag, cancels any cache load task and
 * detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheServiceConnection implements ServiceConnection {
    final Podcast4248 podcast;

    StreamCacheServiceConnection(Podcast4248 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        podcast.audioCacheBound = true;

        podcast.audioCacheService.switchCache("Podcast4248_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null) {
            // The refresh happens only when the service holds this activity's playlist.
            if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
                podcast.audioService.refresh();
            }
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }
        // The status task starts after the adapter has the cache store.
        podcast.startCacheStatusTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        if (podcast.cacheLoadTask != null) {
            // The task is cancelled with true, and its reference is cleared so it is not cancelled
            // twice.
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }
    }
}
