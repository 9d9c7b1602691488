/*
 * Binds the episode screen to the audio cache service and switches the service to this screen's
 * cache file. It then updates the current track's cache status and seek position.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {
    final Podcast4248_Episode episode;

    EpisodeCacheServiceConnection3(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The bound flag is set before the null check, so it is true even when getService returned
        // null.
        episode.cacheServiceBound = true;
        if (episode.audioCacheService != null) {
            String cacheName = "Podcast4248_cache.dat";
            episode.audioCacheService.switchCache(cacheName);
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    String fileUrl = item.getUri();
                    episode.updateStatusForFile(fileUrl);
                    if (episode.audioService != null) {
                        // The saved seek position is restored only when the audio service is not
                        // already on this track of this playlist, so the stored value does not
                        // replace a position the service already holds.
                        boolean sameTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack;
                        if (!sameTrack) {
                            episode.restoreSeekPosition(fileUrl);
                        }
                    } else {
                        episode.restoreSeekPosition(fileUrl);
                    }
                }
                // Menu items are refreshed whenever a playlist exists, even when the current track
                // has no item.
                episode.updateMenuItems();
            }
        }
    }
}
