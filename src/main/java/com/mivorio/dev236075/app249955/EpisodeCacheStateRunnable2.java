/*
 * Shows the activity's cache status for its current item: a playing or paused audio service wins,
 * otherwise the cache service's stored status for the current URI is shown.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeCacheStateRunnable2 implements Runnable {
    final Podcast4364_Episode$AudioCacheServiceReceiver receiver;
    
    EpisodeCacheStateRunnable2(Podcast4364_Episode$AudioCacheServiceReceiver outer) {
        receiver = outer;
    }
    
    @Override
    public void run() {
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
                receiver.activity.showCacheStatus(CacheState.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
                receiver.activity.showCacheStatus(CacheState.PAUSED);
            } else if (receiver.activity.audioCacheService != null) {
                receiver.activity.showCacheStatus(receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentUri()));
            }
        } else if (receiver.activity.audioCacheService != null) {
            receiver.activity.showCacheStatus(receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentUri()));
        }
        // Runs in every case, even when no status could be shown.
        receiver.activity.updateDownloadItem();
    }
}
