package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio cache service, then refreshes download status and saved
 * position for the current track.
 */
final class CacheServiceConnection implements
        android.content.ServiceConnection
{
    CacheServiceConnection(Podcast4370_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The cache file is switched before any lookup, so the queries below read this player's
     * entries.
     */
    @Override
    public final void onServiceConnected(ComponentName classname,
            IBinder ibinder)
    {
        // Get service
        episode.audioCache = (AudioCacheService) ((ServiceBinder)ibinder).getService();

        // Flag service connected
        episode.cacheServiceBound = true;

        // Get in sync
        if (episode.audioCache != null)
        {
            // Set cache to this type
            episode.audioCache.switchCache("Podcast4370_cache.dat");

            // Get the audio item
            if (episode.playlist != null)
            {
                // Get audio item
                AudioItem audioItem = episode.playlist
                        .getItem(episode.currentTrack);
                // With no item at currentTrack, only the menu is refreshed.
                if (audioItem != null)
                {
                    // Determine if episode has been downloaded
                    episode.updateDownloadStatus(audioItem.getUri());

                    // Get audio attributes
                    if (episode.audioService != null)
                    {
                        // Check if current audio item matches our playlist
                        boolean playlistLoaded = episode.playlist
                                .isSamePlaylist(episode.audioService
                                        .getPlaylist());
                        // The saved position is loaded only when the service is not on this
                        // playlist and track. Otherwise the service's live position is left to
                        // drive the display.
                        if (!playlistLoaded
                                || (episode.audioService
                                        .getTrackIndex() != episode.currentTrack))
                        {
                            // Update audio cache attributes related to playback
                            episode.updateSavedPosition(audioItem
                                    .getUri());
                        }
                    }
                    else
                    {
                        // Update audio cache attributes related to playback
                        episode.updateSavedPosition(audioItem.getUri());
                    }
                }
                // Update menu items
                episode.updateMenuItems();                
            }
        }
    }

    /**
     * Only the flag and the reference are cleared; the episode's playlist and track are kept.
     */
    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        // Set our flag
        episode.cacheServiceBound = false;

        // Clear state
        episode.audioCache = null;
    }

    final Podcast4370_Episode episode;
}
