/*
 * Binds the audio cache service for a Podcast4363_Episode screen. On connect it switches the
 * service to the Podcast4363_cache.dat store, shows the cache state of the episode's current track
 * and updates the menu. Disconnect clears both the bound flag and the service reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection4 implements ServiceConnection {
    final Podcast4363_Episode episode;

    EpisodeCacheConnection4(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.switchCache("Podcast4363_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.refreshCacheState(item.getUri());
                    // Progress is taken from the cache only when there is no audio service, or the
                    // service holds another playlist or track; otherwise EpisodeProgressUpdater8
                    // shows the live position.
                    if (episode.audioService == null) {
                        episode.updateProgress(item.getUri());
                    } else if (!episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) || episode.audioService.getTrackIndex() != episode.currentTrack) {
                        episode.updateProgress(item.getUri());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
