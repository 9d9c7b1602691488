/*
 * Binds the podcast screen to the audio cache service. On connect it stores the service, switches
 * it to this screen's cache file, lets a player holding the same playlist refresh, hands the cache
 * to the list adapter and starts a cache refresh. On disconnect it cancels any running cache load
 * and detaches the adapter from the cache.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Podcast4244 podcast;

    AudioCacheServiceConnection2(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();

        podcast.audioServiceBound = true;

        // Switched first so the player refresh and the adapter below read this screen's cache
        // file.
        podcast.audioCacheService.switchCache("Podcast4244_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null &&
                podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            // The service is playing this playlist and the cache is now ready,
            // so let the service update its state
            podcast.audioService.refresh();
        }

        PlaylistAdapter _l = (PlaylistAdapter) podcast.getListAdapter();

        if (_l != null) {
            _l.setCacheStore(podcast.audioCacheService);
        }

        podcast.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;

        // The running load is cancelled with interruption allowed and the field cleared, so it is
        // not cancelled twice.
        if (podcast.loadCacheTask != null) {
            podcast.loadCacheTask.cancel(true);
            podcast.loadCacheTask = null;
        }

        PlaylistAdapter _l = (PlaylistAdapter) podcast.getListAdapter();

        if (_l != null) {
            _l.setCacheStore((CacheStore) null);
        }
    }
}
