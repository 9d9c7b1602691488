package com.mivorio.dev236075.app249955;

final class EpisodeCacheStateRunnable2 implements Runnable {
    final Podcast4364_Episode.AudioCacheServiceReceiver receiver;
    
    EpisodeCacheStateRunnable2(Podcast4364_Episode.AudioCacheServiceReceiver outer) {
        receiver = outer;
    }
    
    @Override
    public void run() {
        // Live playback state takes priority. The cache's stored status is used only when the
        // service is absent or neither playing nor paused.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast4364_Episode.access$3200(receiver.episode, CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast4364_Episode.access$3200(receiver.episode, CacheState.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                Podcast4364_Episode.access$3200(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentId()));
            }
        } else if (receiver.episode.cacheService != null) {
            Podcast4364_Episode.access$3200(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentId()));
        }
        // The view is refreshed even when neither service is available.
        receiver.episode.refreshView();
    }
}
