/*
 * Binds the list screen to the audio cache service: on connect it stores the service, marks it
 * bound, selects the screen's cache file, hands the store to the list adapter and starts loading
 * cache status; on disconnect it clears the bound flag, stops any pending status load and detaches
 * the store from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

   CacheServiceConnection3(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName componentName, IBinder binder) {
      Object service = ((ServiceBinder) binder).getService();
      AudioCacheService cacheService = (AudioCacheService) service;
      this.podcast.audioCacheService = cacheService;
      this.podcast.audioCacheBound = true;
      // Runs before the adapter gets the store and before the status load, so those later steps
      // work against this cache file.
      this.podcast.audioCacheService.switchCache("Podcast4245_cache.dat");
      if (this.podcast.audioService != null && this.podcast.playlist != null) {
         Playlist playlist = this.podcast.playlist;
         Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
         boolean isCurrentPlaylist = playlist.isSamePlaylist(servicePlaylist);
         // The audio service is refreshed only when it plays this same playlist.
         if (isCurrentPlaylist) {
            this.podcast.audioService.refresh();
         }
      }
      PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
      if (adapter != null) {
         adapter.setCacheStore(this.podcast.audioCacheService);
      }
      this.podcast.loadCacheStatus();
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      this.podcast.audioCacheBound = false;
      if (this.podcast.cacheLoadTask != null) {
         // Cancelling with true also interrupts the task's thread if it is running.
         this.podcast.cacheLoadTask.cancel(true);
         this.podcast.cacheLoadTask = null;
      }
      PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
      if (adapter != null) {
         CacheStore noStore = null;
         adapter.setCacheStore(noStore);
      }
   }

   final Podcast4245 podcast;
}
