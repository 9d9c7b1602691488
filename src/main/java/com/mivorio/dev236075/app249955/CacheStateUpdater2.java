/*
 * Sets the episode's displayed status from the live audio service state first (playing, then
 * paused), falls back to the cache service's stored state for the current URI, and then refreshes
 * the menu.
 */
package com.mivorio.dev236075.app249955;

final class CacheStateUpdater2 implements Runnable {

    final Podcast4367_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdater2(Podcast4367_Episode$AudioCacheServiceReceiver r) {
        receiver = r;
    }

    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheState.PAUSED);
            } else {
                // Neither playing nor paused: the cache service's status for the current URI is
                // used, and with no cache service the status is left as it is.
                if (receiver.episode.audioCacheService != null) {
                    CacheState cacheState = receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri());
                    receiver.episode.setStatus(cacheState);
                }
            }
        } else {
            if (receiver.episode.audioCacheService != null) {
                CacheState cacheState = receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri());
                receiver.episode.setStatus(cacheState);
            }
        }

        receiver.episode.updateMenuVisibility();
    }
}
