/*
 * On connect, stores the cache service and switches it to the episode's cache file. It then
 * refreshes the status shown for the current track, restores that track's seek position from the
 * cache unless the audio service is already on this track, and updates the menu. On disconnect it
 * drops the reference and clears the binding flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection {
    final Podcast4247_Episode episode;

    EpisodeCacheServiceConnection2(Podcast4247_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheServiceBinding = true;
        if (episode.cacheService != null) {
            // The cache file is switched first, so the status and seek lookups below read from
            // this file.
            episode.cacheService.switchCache("Podcast4247_cache.dat");

            if (episode.playlist != null) {
                AudioItem audioItem = episode.playlist.getItem(episode.currentTrackIndex);
                if (audioItem != null) {
                    episode.updateStatusFor(audioItem.getUri());

                    // This stays false while no audio service is bound, so the cached position is
                    // then always applied.
                    boolean currentTrack = false;
                    if (episode.audioService != null) {
                        currentTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                                && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                    }

                    // While the service plays this track, the seek bar follows the service's live
                    // position instead of the cached one.
                    if (!currentTrack) {
                        episode.updateSeekFromCache(audioItem.getUri());
                    }
                }

                // The menu is updated only when a playlist exists.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBinding = false;
        episode.cacheService = null;
    }
}
