package com.mivorio.dev236075.app249955;

/**
 * Pushes the current playback state to the episode screen through access$3200, then always
 * refreshes the menu.
 */
final class PlaybackStateRunnable implements Runnable {

    PlaybackStateRunnable(Podcast4370_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {

        // Get audio attributes
        if (receiver.episode.audioService != null) {
            // Live service state takes precedence. The stored cache status is used only when the
            // service is neither playing nor paused, or is not bound.
            if (receiver.episode.audioService.isPlaying()) {
                Podcast4370_Episode.access$3200(receiver.episode, CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast4370_Episode.access$3200(receiver.episode, CacheState.PAUSED);
            } else {
                // With no cache service either, no state is pushed, but the menu is still
                // refreshed.
                if (receiver.episode.audioCache != null) {
                    final CacheState status = receiver.episode.audioCache.getStatus(receiver.episode
                            .getCurrentUri());
                    Podcast4370_Episode.access$3200(receiver.episode, status);
                }
            }
        } else if (receiver.episode.audioCache != null) {
            final CacheState status = receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri());
            Podcast4370_Episode.access$3200(receiver.episode, status);
        }

        // Update menu
        receiver.episode.updateMenuItems();
    }

    final Podcast4370_Episode.AudioCacheServiceReceiver receiver;
}
