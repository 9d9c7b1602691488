/*
 * Refreshes an episode screen's cache status. A playing or paused player takes priority; otherwise
 * the cache service's stored status for the current file is shown. The download menu items are
 * refreshed last in every case.
 */
package com.mivorio.dev236075.app249955;

final class CacheReceiverRunnable2 implements Runnable {
    final Podcast4365_Episode$AudioCacheServiceReceiver receiver;
    
    CacheReceiverRunnable2(Podcast4365_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // When a player is bound but is neither playing nor paused, the lookup falls through to
        // the cache, the same as when no player is bound.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                CacheState status = this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUri());
                this.receiver.episode.updateStatus(status);
            }
        } else if (this.receiver.episode.audioCache != null) {
            CacheState status = this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUri());
            this.receiver.episode.updateStatus(status);
        }
        this.receiver.episode.updateDownloadMenuItems();
    }
}
