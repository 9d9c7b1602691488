/*
 * Sets the episode screen's status text from the bound audio service or, failing that, from the
 * audio cache, then refreshes the menu items. A playing service gives PLAYING and a paused one
 * PAUSED; in any other state, or with no service, the cache's state for the current path is used.
 */
package com.mivorio.dev236075.app249955;

final class CacheReceiverRunnable implements Runnable {

   CacheReceiverRunnable(Podcast4245_Episode$AudioCacheServiceReceiver receiver) {
      super();
      this.receiver = receiver;
   }

   @Override
   public final void run() {
      if (this.receiver.episode.audioService != null) {
         if (this.receiver.episode.audioService.isPlaying()) {
            Podcast4245_Episode.setStatusText(this.receiver.episode, CacheState.PLAYING);
         } else if (this.receiver.episode.audioService.isPaused()) {
            Podcast4245_Episode.setStatusText(this.receiver.episode, CacheState.PAUSED);
         } else if (this.receiver.episode.audioCache != null) {
            AudioCacheService cacheService = this.receiver.episode.audioCache;
            String itemId = this.receiver.episode.getCurrentPath();
            CacheState state = cacheService.getStatus(itemId);
            Podcast4245_Episode.setStatusText(this.receiver.episode, state);
         }
      } else if (this.receiver.episode.audioCache != null) {
         AudioCacheService cacheService = this.receiver.episode.audioCache;
         String itemId = this.receiver.episode.getCurrentPath();
         CacheState state = cacheService.getStatus(itemId);
         Podcast4245_Episode.setStatusText(this.receiver.episode, state);
      }
      // Runs on every path, including when neither service nor cache is bound and the status text
      // stays as it was.
      this.receiver.episode.updateMenuItems();
   }

   final Podcast4245_Episode$AudioCacheServiceReceiver receiver;
}
