/*
 * Binds the episode screen to the audio cache service. On connect it switches to the shared cache
 * file and refreshes the status of the shown track. It restores that track's saved progress unless
 * the audio service is already on that track of the same playlist, then updates download items. On
 * disconnect it clears the service reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    final Podcast4244_Episode episode;

    EpisodeCacheServiceConnection(Podcast4244_Episode ep) {
        episode = ep;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();

        // Set even when getService gave null; in that case everything below is skipped.
        episode.cacheServiceBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.switchCache("Podcast4244_cache.dat");

            // If we're supposed to show this current item, check the
            // cache status
            if (episode.playlist != null) {
                // getItem with trackIndex may return null, and then only the download items are
                // updated.
                AudioItem _a = episode.playlist.getItem(episode.trackIndex);

                if (_a != null) {
                    // Reset the cache status text
                    episode.updateStatusForItem(_a.getUri());

                    // If we're not playing this item, update the UI
                    if (episode.audioService != null) {
                        // See if we've already got this one
                        boolean _playlistLoaded = false;

                        if (episode.playlist != null) {
                            if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                                _playlistLoaded = true;
                            }
                        }

                        // True only when the service holds the same playlist and sits on this
                        // track; saved progress is then not restored over the live playback.
                        boolean _correctTrack = false;

                        if (_playlistLoaded == true) {
                            if (episode.audioService.getTrackIndex() == episode.trackIndex) {
                                _correctTrack = true;
                            }
                        }

                        // Saved progress is restored whenever the service is on another playlist
                        // or another track.
                        if (_correctTrack == false) {
                            episode.restoreSavedProgress(_a.getUri());
                        }
                    } else {
                        // There is no audio service at all
                        episode.restoreSavedProgress(_a.getUri());
                    }
                }

                // Runs whenever a playlist exists, even if the item was null.
                episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
