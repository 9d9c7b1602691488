/*
 * Binds the podcast screen to the audio cache service. On connect it stores the service, selects
 * this screen's cache file, activates the audio service if it plays this playlist, gives the store
 * to the list adapter and starts a cache refresh; on disconnect it cancels the load task and
 * detaches the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the audio cache service
final class PodcastCacheConnection3 implements ServiceConnection {
    final Podcast4364 podcast;
    
    PodcastCacheConnection3(Podcast4364 outer) {
        podcast = outer;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder holding an AudioCacheService.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;
        
        // Selected before the adapter gets the store and before the refresh walks the list.
        podcast.audioCacheService.switchCache("Podcast4364_cache.dat");
        
        // Bring the audio service to the foreground if it plays this playlist
        if (podcast.audioService != null && podcast.playlist != null) {
            Playlist playing = podcast.audioService.getPlaylist();
            // Only a service playing this same list is set active.
            if (podcast.playlist.isSamePlaylist(playing)) {
                podcast.audioService.setActive(true);
            }
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }
        
        // The refresh then reconciles each row's cache state with storage and playback.
        podcast.startCacheRefresh();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The audioCacheService field is kept; only the bound flag, the load task and the
        // adapter's store are cleared.
        podcast.audioCacheBound = false;
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
