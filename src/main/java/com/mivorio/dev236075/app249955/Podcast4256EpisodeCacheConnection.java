/*
 * Binds the episode to the audio cache service. On connect it stores the service, selects the
 * Podcast4256 cache file and, when a playlist exists, updates the cache status for the item at
 * trackIndex and the download menu items. On disconnect it clears the service reference and the
 * cacheServiceBound2 flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast4256EpisodeCacheConnection implements ServiceConnection {
   final Podcast4256_Episode episode;

   Podcast4256EpisodeCacheConnection(Podcast4256_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioCacheService; anything else
      // throws ClassCastException.
      this.episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.episode.cacheServiceBound2 = true;
      if(this.episode.cacheService != null) {
         // The cache file is selected before the status updates below, so they run against this
         // file.
         this.episode.cacheService.switchCache("Podcast4256_cache.dat");
         if(this.episode.playlist != null) {
            AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
            if(item != null) {
               // Runs for any non-null item whatever the player is doing; the branches below may
               // then call it a second time for the same URI.
               this.episode.updateCacheStatus(item.getUri());
               if(this.episode.audioService != null) {
                  // Skip the cache status while the player is on this track
                  if(!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
                     this.episode.updateCacheStatus(item.getUri());
                  }
               } else {
                  this.episode.updateCacheStatus(item.getUri());
               }
            }

            // Runs whenever a playlist exists, even when the item at trackIndex is null.
            this.episode.updateDownloadMenuItems();
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.episode.cacheServiceBound2 = false;
      this.episode.cacheService = null;
   }
}
