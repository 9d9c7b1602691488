/*
 * Wires the cache service into the podcast list screen. On connect it stores the service, sets
 * audioBound, selects the Podcast4371 cache file, refreshes playback if the service holds the same
 * playlist, gives the cache to the list adapter and starts a cache refresh. On disconnect it
 * clears audioBound, cancels any cache load task and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

final class CacheConnection implements android.content.ServiceConnection
{
    CacheConnection(Podcast4371 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName classname,
            IBinder iBinder)
    {
        // Get service
        podcast.cacheService = (AudioCacheService) ((ServiceBinder)iBinder).getService();

        // Flag service connected
        podcast.audioBound = true;

        // Set cache to this type
        podcast.cacheService.switchCache("Podcast4371_cache.dat");
        
        
        // Update service play state for this player
        if (podcast.audioService != null && podcast.playlist != null &&
                podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) 
        {
            // Only refreshed when both the playback service and this screen's playlist exist and
            // the service holds the same playlist.
            podcast.audioService.refresh();
        }

        // Notify adapter cache service available
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null)
        {
            adapter.setCacheStore(podcast.cacheService);
        }

        // Called last, once the service field, bound flag, cache file and adapter are all set.
        podcast.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        // Set flag
        podcast.audioBound = false;

        // cancel(true) may interrupt the running background work, and the field is then cleared so
        // it no longer refers to a cancelled task.
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        
        // Notify adapter no cache service
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null)
        {
            // The cast gives the null a CacheStore type for the setCacheStore call.
            adapter.setCacheStore((CacheStore) null);
        }
    }

    final Podcast4371 podcast;
}
