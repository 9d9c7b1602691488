/*
 * Binds the episode screen to the audio cache service. On connection it stores the service and
 * selects the episode cache file. It then refreshes the current track's status and, unless the
 * audio service is on that exact track, restores its cached progress. Disconnection clears the
 * reference and the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

final class CacheServiceConnection10 implements android.content.ServiceConnection {
    final Podcast4367_Episode episode;

    CacheServiceConnection10(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        episode.cacheServiceBound = true;
        if (episode.audioCacheService != null) {
            // The cache file is switched before any status or progress lookup, so those reads come
            // from the episode's own cache.
            episode.audioCacheService.switchCache("Podcast4367_cache.dat");
            if (episode.playlist != null) {
                AudioItem currentItem = episode.playlist.getItem(episode.currentTrackIndex);
                if (currentItem != null) {
                    episode.refreshStatus(currentItem.getUri());
                    if (episode.audioService != null) {
                        boolean holdingPlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        // The audio service owns the live position only when it holds this
                        // playlist and sits on this track index, so cached progress is skipped in
                        // that case.
                        boolean activeEpisode = holdingPlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                        if (!activeEpisode) episode.updateCachedProgress(currentItem.getUri());
                    } else {
                        episode.updateCachedProgress(currentItem.getUri());
                    }
                }
                episode.updateMenuVisibility();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }
}
