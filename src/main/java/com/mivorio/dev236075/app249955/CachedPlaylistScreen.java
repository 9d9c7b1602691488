/*
 * Everything a cache task needs from its screen; CacheLoadTask accepts a null playlist, cache,
 * player or adapter and skips the matching work.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ListAdapter;

/**
 * A list screen whose playlist a cache task (CacheLoadTask, CacheSyncTask, CacheStatusTask) brings in
 * step with the cache and the player.
 */
interface CachedPlaylistScreen {
    Playlist getPlaylist();

    AudioService getAudioService();

    AudioCacheService getAudioCache();

    boolean hasCachedFile(String uri);

    ListAdapter getListAdapter();
}
