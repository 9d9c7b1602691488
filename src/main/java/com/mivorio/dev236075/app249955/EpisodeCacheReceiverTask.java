/*
 * Refreshes the status display and menu of the episode that owns an AudioCacheServiceReceiver. A
 * playing or paused audio service takes priority. Otherwise the cache service's stored status for
 * the current path is shown, and if neither service is available the status display is left alone.
 * The menu items are updated in every case.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeCacheReceiverTask implements Runnable {
    final Podcast4363_Episode.AudioCacheServiceReceiver receiver;

    EpisodeCacheReceiverTask(Podcast4363_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheState.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.currentPath()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.currentPath()));
        }
        receiver.episode.updateMenuItems();
    }
}
