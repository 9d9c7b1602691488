/*
 * Connects the playlist screen to the audio cache service. It selects the screen's cache file,
 * refreshes the audio service if that service holds this playlist, gives the cache to the list
 * adapter and starts a cache sync. Disconnection cancels that sync and detaches the cache from the
 * adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

final class PodcastCacheConnection5 implements android.content.ServiceConnection {
    final Podcast4368 podcast;

    PodcastCacheConnection5(Podcast4368 playlist) {
        podcast = playlist;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        podcast.cacheBound = true;
        // The cache file is switched before the sync task starts, because the task reads entries
        // from this service.
        podcast.audioCacheService.switchCache("Podcast4368_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.refresh();
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }
        podcast.cacheLoadTask = new PodcastCacheSyncTask2(podcast);
        podcast.cacheLoadTask.execute();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        podcast.cacheBound = false;
        // The sync task is cancelled because it reads from the cache service that just
        // disconnected.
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
