/*
 * Picks one status for the episode screen, then refreshes its menu. The audio service's playing or
 * paused state wins. The cache service's stored state for the current file is asked for only when
 * the audio service is neither playing nor paused, or is absent.
 */
package com.mivorio.dev236075.app249955;

final class CacheServiceStateRunnable implements Runnable {
    final Podcast4248_Episode$AudioCacheServiceReceiver receiver;

    CacheServiceStateRunnable(Podcast4248_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            boolean playing = receiver.episode.audioService.isPlaying();
            if (playing) {
                CacheState state = CacheState.PLAYING;
                receiver.episode.setStatusText(state);
            } else {
                // Paused is checked only after playing is false, so a service that reports both
                // shows PLAYING.
                boolean paused = receiver.episode.audioService.isPaused();
                if (paused) {
                    CacheState state = CacheState.PAUSED;
                    receiver.episode.setStatusText(state);
                } else if (receiver.episode.audioCacheService != null) {
                    String fileUrl = receiver.episode.getCurrentFileUrl();
                    CacheState state = receiver.episode.audioCacheService.getStatus(fileUrl);
                    receiver.episode.setStatusText(state);
                }
            }
        } else if (receiver.episode.audioCacheService != null) {
            String fileUrl = receiver.episode.getCurrentFileUrl();
            CacheState state = receiver.episode.audioCacheService.getStatus(fileUrl);
            receiver.episode.setStatusText(state);
        }
        // The menu is refreshed on every run, including when no status was set.
        receiver.episode.updateMenuItems();
    }
}
