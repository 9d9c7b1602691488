/*
 * Wires a Podcast4258 list screen to the audio cache service. On connect it keeps the service,
 * switches it to this podcast's cache file, lets the audio service refresh when it plays the same
 * playlist, gives the cache to the list adapter and starts a cache sync. On disconnect it cancels
 * any cache load and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements
        ServiceConnection
{
    final Podcast4258 podcast;

    CacheServiceConnection4(Podcast4258 podcast4258)
    {
        podcast = podcast4258;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        podcast.cacheServiceBound = true;
        // Unlike the episode connections, there is no null check here, so a binder that returns no
        // service would fail on this call.
        podcast.audioCacheService.switchCache("Podcast4258_cache.dat");
        if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())){
            podcast.audioService.refresh();
        }
        PlaylistAdapter a = (PlaylistAdapter)podcast.getListAdapter();
        if (a!=null)
        	a.setCacheStore(podcast.audioCacheService);
        // The sync is started last, after the adapter has the cache store, so the refreshed
        // entries can be shown.
        podcast.startCacheSync();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        podcast.cacheServiceBound = false;
        // A running load is cancelled with interruption allowed, and the field is cleared so it is
        // not cancelled twice.
        if (podcast.cacheLoadTask != null)
        {
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        PlaylistAdapter a = (PlaylistAdapter)podcast.getListAdapter();
        if (a!=null)
        	a.setCacheStore((CacheStore)null);
    }
}
