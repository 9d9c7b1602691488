/*
 * Connects the podcast to the audio cache service. On connect it stores the service, selects the
 * Podcast4257 cache file, refreshes the player if it holds this playlist, hands the cache to the
 * list adapter as its store, and starts a cache refresh. On disconnect it cancels any playlist
 * loader and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast4257CacheServiceConnection implements ServiceConnection {
   final Podcast4257 podcast;

   Podcast4257CacheServiceConnection(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioCacheService cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.podcast.audioCacheService = cacheService;
      this.podcast.cacheServiceBound = true;
      // The cache file is selected before the adapter and the refresh read from the service.
      this.podcast.audioCacheService.switchCache("Podcast4257_cache.dat");
      if(this.podcast.audioService != null && this.podcast.playlist != null) {
         Playlist playlist = this.podcast.playlist;
         AudioService service = this.podcast.audioService;
         // The player is refreshed only when it holds this same playlist.
         if(playlist.isSamePlaylist(service.getPlaylist())) {
            this.podcast.audioService.refresh();
         }
      }

      PlaylistAdapter listAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if(listAdapter != null) {
         listAdapter.setCacheStore(this.podcast.audioCacheService);
      }

      // Called last, after the adapter has its cache store.
      this.podcast.startCacheRefresh();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared here; the audioCacheService reference is kept.
      this.podcast.cacheServiceBound = false;
      if(this.podcast.playlistLoader != null) {
         this.podcast.playlistLoader.cancel(true);
         this.podcast.playlistLoader = null;
      }
      PlaylistAdapter listAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if(listAdapter != null) {
         // The cast gives null the CacheStore type expected by setCacheStore.
         listAdapter.setCacheStore((CacheStore)null);
      }
   }
}
