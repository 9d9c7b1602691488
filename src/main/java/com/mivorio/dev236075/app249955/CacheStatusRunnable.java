package com.mivorio.dev236075.app249955;

final class CacheStatusRunnable implements Runnable {
    final Podcast4247_Episode$AudioCacheServiceReceiver receiver;

    CacheStatusRunnable(Podcast4247_Episode$AudioCacheServiceReceiver episodeAudioCacheServiceReceiver) {
        receiver = episodeAudioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // The service play state takes precedence over cache status, and which track it is playing
        // is not checked.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                // Playing track, show the playing status icon.
                receiver.episode.showStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                // Paused track, show the appropriate paused status icon.
                receiver.episode.showStatus(CacheState.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                // Otherwise show cache status.
                receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.cacheService != null) {
            // No audio service, show cache status.
            receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
        }

        // Menu items refresh after every run, even when neither service is bound.
        receiver.episode.updateMenuItems();
    }
}
