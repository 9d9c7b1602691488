/*
 * Refreshes the status display and menu visibility on a Podcast4258_Episode. The player's playing
 * or paused state takes priority; otherwise the cache's stored status for getCurrentFile is shown.
 */
package com.mivorio.dev236075.app249955;

final class ReceiverSyncRunnable implements Runnable {

    final Podcast4258_Episode$AudioCacheServiceReceiver receiver;

    ReceiverSyncRunnable(Podcast4258_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.showStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFile()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.showStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFile()));
        }
        this.receiver.episode.updateMenuVisibility();
    }
}
