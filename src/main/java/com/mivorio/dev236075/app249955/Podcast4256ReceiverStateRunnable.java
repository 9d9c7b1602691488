/*
 * Recomputes the status shown by the episode that owns the given receiver. A playing or paused
 * player decides the status; otherwise the cache service supplies it for the episode's current
 * file URL. The download menu items are refreshed at the end of every run.
 */
package com.mivorio.dev236075.app249955;

final class Podcast4256ReceiverStateRunnable implements Runnable {
   /**
    * Used only to reach the episode through receiver.episode.
    */
   final Podcast4256_Episode$AudioCacheServiceReceiver receiver;

   Podcast4256ReceiverStateRunnable(Podcast4256_Episode$AudioCacheServiceReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void run() {
      // Player state comes first: PLAYING or PAUSED is shown even if the cache holds another state
      // for the file.
      if(this.receiver.episode.audioService != null) {
         AudioService service = this.receiver.episode.audioService;
         boolean playing = service.isPlaying();
         if(playing) {
            this.receiver.episode.setStatus(CacheState.PLAYING);
         } else {
            AudioService pausedService = this.receiver.episode.audioService;
            boolean paused = pausedService.isPaused();
            if(paused) {
               this.receiver.episode.setStatus(CacheState.PAUSED);
            } else if(this.receiver.episode.cacheService != null) {
               Podcast4256_Episode episode = this.receiver.episode;
               AudioCacheService cacheService = this.receiver.episode.cacheService;
               String url = this.receiver.episode.getCurrentFileUrl();
               CacheState state = cacheService.getStatus(url);
               episode.setStatus(state);
            }
         }
      } else if(this.receiver.episode.cacheService != null) {
         // Without an audio service the status comes from the cache alone; with neither service
         // the status stays as it was.
         Podcast4256_Episode episode = this.receiver.episode;
         AudioCacheService cacheService = this.receiver.episode.cacheService;
         String url = this.receiver.episode.getCurrentFileUrl();
         CacheState state = cacheService.getStatus(url);
         episode.setStatus(state);
      }

      // Runs whether or not a status was set, so the menu items reflect the latest state.
      this.receiver.episode.updateDownloadMenuItems();
   }
}
