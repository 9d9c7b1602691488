/*
 * Chooses which CacheState the episode shows: the playback service's live state comes first, and
 * the cache's stored status for the current URI is the fallback.
 */
package com.mivorio.dev236075.app249955;

/**
 * Pushes the current playback state to the episode screen through showStatus, then always
 * refreshes the menu.
 */
final class PlaybackStateRunnable implements Runnable {

    PlaybackStateRunnable(Podcast4370_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {

        // Get audio attributes
        if (receiver.episode.audioService != null) {
            // Playing is checked before paused, so a service that reports both shows PLAYING.
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheState.PAUSED);
            } else {
                // Neither playing nor paused, so the stored cache status is shown instead, and
                // nothing is shown when the cache is unbound.
                if (receiver.episode.audioCache != null) {
                    final CacheState status = receiver.episode.audioCache.getStatus(receiver.episode
                            .getCurrentUri());
                    receiver.episode.showStatus(status);
                }
            }
        } else if (receiver.episode.audioCache != null) {
            // With no playback service only the cache status applies, and with neither service
            // showStatus is skipped.
            final CacheState status = receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri());
            receiver.episode.showStatus(status);
        }

        // Update menu
        receiver.episode.updateMenuItems();
    }

    final Podcast4370_Episode$AudioCacheServiceReceiver receiver;
}
