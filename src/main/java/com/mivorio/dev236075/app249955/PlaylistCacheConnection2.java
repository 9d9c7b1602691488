/*
 * Binds the playlist screen to the audio cache service. On connect it stores the service, selects
 * this screen's cache file, activates the audio service if it plays this playlist, gives the store
 * to the list adapter and starts the status updates; on disconnect it cancels the load task and
 * detaches the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the audio cache service
final class PlaylistCacheConnection2 implements ServiceConnection {
    final Podcast4365 podcast;
    
    PlaylistCacheConnection2(Podcast4365 outer) {
        podcast = outer;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is a ServiceBinder holding an AudioCacheService.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;
        
        // Done before the adapter gets the store and before the status update starts.
        podcast.audioCacheService.switchCache("Podcast4365_cache.dat");
        
        // Bring the audio service to the foreground if it plays this playlist
        if (podcast.audioService != null && podcast.playlist != null) {
            Playlist playing = podcast.audioService.getPlaylist();
            // Only a service playing this same list is set active; a service playing another list
            // is left alone.
            if (podcast.playlist.isSamePlaylist(playing)) {
                podcast.audioService.setActive(true);
            }
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }
        
        podcast.startCacheStatusUpdate();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The audioCacheService field itself is kept; only the bound flag, the load task and the
        // adapter's store are cleared.
        podcast.cacheServiceBound = false;
        
        if (podcast.cacheLoadTask != null) {
            // cancel(true) allows the running task's thread to be interrupted.
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
    
}
