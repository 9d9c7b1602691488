/*
 * Sets the episode screen's status text and then refreshes its menu items. Playing takes priority
 * over paused, and both take priority over the cache's stored status for the current file. With no
 * audio service, the cache status is used directly. With neither service present, only the menu
 * update runs.
 */
package com.mivorio.dev236075.app249955;

/**
 * Passes a cache state to the episode through setStatusText. The live service state wins over the
 * stored cache status.
 */
final class ReceiverStateRunnable2 implements Runnable {

    final Podcast4362_Episode$AudioCacheServiceReceiver receiver;

    ReceiverStateRunnable2(Podcast4362_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatusText(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatusText(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.setStatusText(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.setStatusText(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFileUri()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
