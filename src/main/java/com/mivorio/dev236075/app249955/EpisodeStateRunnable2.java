package com.mivorio.dev236075.app249955;

/**
 * Recomputes the status shown for the current URI; live playing or paused state wins over the
 * cache status.
 */
final class EpisodeStateRunnable2 implements Runnable {
    final Podcast4368_Episode.AudioCacheServiceReceiver receiver;

    EpisodeStateRunnable2(Podcast4368_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        if(this.receiver.episode.audioService != null) {
            if(this.receiver.episode.audioService.isPlaying()) {
                Podcast4368_Episode.applyStatus(this.receiver.episode, CacheState.PLAYING);
            } else if(this.receiver.episode.audioService.isPaused()) {
                Podcast4368_Episode.applyStatus(this.receiver.episode, CacheState.PAUSED);
            } else if(this.receiver.episode.cacheService != null) {
                CacheState state = this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri());
                Podcast4368_Episode.applyStatus(this.receiver.episode, state);
            }
        } else if(this.receiver.episode.cacheService != null) {
            CacheState state = this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri());
            Podcast4368_Episode.applyStatus(this.receiver.episode, state);
        }

        // Menu items refresh on every run, even when no status was applied.
        this.receiver.episode.updateMenuItems();
    }
}
