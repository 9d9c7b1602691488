/*
 * Runnable that resets the status line of the receiver's episode screen and then refreshes its
 * menu.
 */
package com.mivorio.dev236075.app249955;

/**
 * Replaces the "deleted" message with the episode's status: playing or paused from the player
 * takes priority, otherwise the cache's stored state is used.
 */
final class StatusClearer implements Runnable {
    final Podcast4253_Episode$AudioCacheServiceReceiver receiver;

    StatusClearer(Podcast4253_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Podcast4253_Episode episode = receiver.episode;
        // Either service may be null, so each branch checks it before use. Playing wins over
        // paused, and paused wins over the cache state.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.showStatus(CacheState.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.showStatus(CacheState.PAUSED);
        } else if (episode.cacheService != null) {
            episode.showStatus(episode.cacheService.getStatus(episode.getCurrentFile()));
        }
        // The menu is refreshed in every case, even when no status was shown.
        episode.updateMenuItems();
    }
}
