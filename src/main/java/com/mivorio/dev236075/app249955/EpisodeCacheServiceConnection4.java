/*
 * Binds the episode screen to the AudioCacheService. On connect it stores the service, selects the
 * Podcast4250_cache.dat cache, and refreshes status, progress and menu for the current track. On
 * disconnect it clears the reference and the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection4 implements ServiceConnection {
    private final Podcast4250_Episode episode;

    EpisodeCacheServiceConnection4(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        episode.audioCache = (AudioCacheService)((ServiceBinder)binder).getService();
        episode.cacheBound = true;

        if (episode.audioCache != null) {
            // The cache file is switched before the status and progress lookups below, so those
            // reads use this screen's cache.
            episode.audioCache.switchCache("Podcast4250_cache.dat");

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateStatusFor(item.getUri());

                    if (episode.audioService != null) {
                        // Example: same playlist and a service track index equal to currentTrack
                        // gives match true, and the stored progress is not loaded; any other case
                        // loads it from the cache.
                        boolean match = (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack);
                        if (!match) {
                            episode.updateProgressFor(item.getUri());
                        }
                    } else {
                        episode.updateProgressFor(item.getUri());
                    }
                }
                // Menu items are updated whenever a playlist exists, even if the item at
                // currentTrack is null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
