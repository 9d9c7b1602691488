/*
 * Refreshes the episode screen's status from its AudioService and AudioCacheService. A playing or
 * paused service decides the status; otherwise the cache's stored status for the current URI is
 * shown. Menu items are updated in every case.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeCacheReceiverRunnable implements Runnable {
    final Podcast4250_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheReceiverRunnable(Podcast4250_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                // Reached when the service is bound but neither playing nor paused; the cached
                // status for the current URI is used.
                receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
        }

        // Runs even when neither service is connected, so the menu follows whatever is bound at
        // the time.
        receiver.episode.updateMenuItems();
    }
}
