/*
 * Refreshes the episode screen's status display and menu. The player's playing or paused state
 * takes priority; otherwise the cache's stored status for the current URI is shown.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeReceiverSyncRunnable implements Runnable {
    final Podcast4259_Episode$AudioCacheServiceReceiver receiver;

    EpisodeReceiverSyncRunnable(Podcast4259_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    public final void run() {
        // Playing outranks paused, and the cache status is used only when the player is idle or
        // unbound. With neither service, no status is shown but the menu is still updated.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.showStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.showStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
