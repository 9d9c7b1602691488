/*
 * Connects the episode screen to the audio cache service. On connect it selects the cache file,
 * refreshes the shown track's cache status and restores its saved progress unless the player is on
 * that same track. It then updates the menu. On disconnect it drops the reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection7 implements ServiceConnection {
    final Podcast4259_Episode episode;

    EpisodeCacheServiceConnection7(Podcast4259_Episode episode2) {
        this.episode = episode2;
    }

    public final void onServiceConnected(ComponentName component, IBinder binder) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.episode.cacheServiceBound = true;
        if (this.episode.audioCache != null) {
            // This file name matches the one CacheServiceConnection5 selects, so both screens read
            // the same records.
            this.episode.audioCache.switchCache("Podcast4259_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem audioItem = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (audioItem != null) {
                    // Status comes from the track at currentTrackIndex; a null item skips status
                    // and progress, but the menu is still updated.
                    this.episode.updateCacheStatus(audioItem.getUri());
                    if (this.episode.audioService != null) {
                        // For example, if the player holds the same playlist at index 3 and
                        // currentTrackIndex is 3, saved progress is not applied and the live
                        // position is left to the player.
                        boolean isCurrentTrack = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
                        if (!isCurrentTrack) {
                            this.episode.updateCachedProgress(audioItem.getUri());
                        }
                    } else {
                        // With no player bound, saved progress is always applied.
                        this.episode.updateCachedProgress(audioItem.getUri());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName component) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCache = null;
    }
}
