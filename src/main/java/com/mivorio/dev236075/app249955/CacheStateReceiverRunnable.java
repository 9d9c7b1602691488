/*
 * Refreshes the episode screen's status. A playing or paused audio service takes priority;
 * otherwise the cache service's stored status for the current URI is used. Download items are
 * updated on every run.
 */
package com.mivorio.dev236075.app249955;

final class CacheStateReceiverRunnable implements Runnable {
    final Podcast4244_Episode$AudioCacheServiceReceiver receiver;

    CacheStateReceiverRunnable(Podcast4244_Episode$AudioCacheServiceReceiver receiver2) {
        receiver = receiver2;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheState.PAUSED);
            } else {
                // Without a cache service, the status stays as it was, but download items are
                // still updated below.
                if (receiver.episode.cacheService != null) {
                    receiver.episode.setStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUri()));
                }
            }
        } else {
            if (receiver.episode.cacheService != null) {
                receiver.episode.setStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUri()));
            }
        }

        receiver.episode.updateDownloadItems();
    }
}
