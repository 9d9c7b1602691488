/*
 * Binds the episode screen to the cache service. On connect it switches to the shared cache file,
 * shows the cached status of the screen's track and restores its saved position unless the audio
 * service is already on that track. It then updates menu items. Disconnect clears the flag and the
 * reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection9 implements ServiceConnection {

    final Podcast4362_Episode episode;

    EpisodeCacheServiceConnection9(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.episode.cacheServiceBound = true;
        if (this.episode.audioCache != null) {
            // This is the same file name the list screen's connection uses, so both screens work
            // on one cache.
            this.episode.audioCache.switchCache("Podcast4362_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.refreshStatus(item.getUri());
                    // The stored progress is not applied while the service plays the same playlist
                    // at this trackIndex, so the live position is not replaced.
                    if (this.episode.audioService == null || !(this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.trackIndex)) {
                        this.episode.restoreProgress(item.getUri());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCache = null;
    }
}
