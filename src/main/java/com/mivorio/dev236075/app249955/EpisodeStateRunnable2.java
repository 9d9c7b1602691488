/*
 * Refreshes the episode's status text on behalf of the cache receiver. Live PLAYING or PAUSED from
 * the audio service takes precedence. Otherwise the cache service's stored status for the current
 * URI is shown, and with no cache service the text is left unchanged.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeStateRunnable2 implements Runnable {
    final Podcast4368_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateRunnable2(Podcast4368_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        if(this.receiver.episode.audioService != null) {
            if(this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatusText(CacheState.PLAYING);
            } else if(this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatusText(CacheState.PAUSED);
            } else if(this.receiver.episode.cacheService != null) {
                CacheState state = this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri());
                this.receiver.episode.setStatusText(state);
            }
        } else if(this.receiver.episode.cacheService != null) {
            CacheState state = this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri());
            this.receiver.episode.setStatusText(state);
        }

        // Menu items are updated in every case, even when no status text was set.
        this.receiver.episode.updateMenuItems();
    }
}
