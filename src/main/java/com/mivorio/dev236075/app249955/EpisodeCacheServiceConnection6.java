/*
 * Handles binding to the audio cache service for a Podcast4258_Episode screen. On connect it
 * stores the service on the episode, switches to this podcast's cache file, and refreshes the
 * shown track's status, progress and menu. On disconnect it clears both the reference and
 * cacheBound. Episode code uses cacheBound and audioCache to decide whether cache data can be
 * read.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection6 implements
        ServiceConnection
{
    final Podcast4258_Episode episode;

    EpisodeCacheServiceConnection6(
            Podcast4258_Episode podcast4258_episode)
    {
        episode = podcast4258_episode;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or the cast throws.
        episode.audioCache = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        episode.cacheBound = true;
        
        if (episode.audioCache != null)
        {
            // The cache is switched first, so the status and progress reads below use this
            // podcast's cache file.
            episode.audioCache.switchCache("Podcast4258_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem audioitem = episode.playlist.getItem(episode.currentTrack);
                if (audioitem != null)
                {
                    episode.updateStatusFor(audioitem.getUri());
                    if (episode.audioService != null)
                    {
                        // For example, when the service has the same playlist and track index 2,
                        // and currentTrack is 2, flag1 is true and the live position is left to
                        // the playback updater.
                        boolean flag = (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
                        int i = episode.audioService.getTrackIndex();
                        boolean flag1;
                        if (flag && i == episode.currentTrack)
                        {
                            flag1 = true;
                        } else {
                            flag1 = false;
                        }
                        // the service is not playing this track, so take the progress from the cache
                        if (!flag1)
                        {
                            episode.updateProgressFor(audioitem.getUri());
                        }
                    } else {
                        episode.updateProgressFor(audioitem.getUri());
                    }
                }
                // Menu visibility is updated even when the current item is null, as long as a
                // playlist exists.
                episode.updateMenuVisibility();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.cacheBound = false;
        // Both fields are reset, so later null checks on audioCache skip cache work.
        episode.audioCache = null;
    }
}
