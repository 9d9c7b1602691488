/*
 * Handles binding to the audio cache service for a Podcast4257_Episode screen. On connect it
 * stores the service on the episode, switches the service to this podcast's cache file, and
 * refreshes the shown track's status, its progress and the download menu. On disconnect it clears
 * the reference and the bound flag. Other episode code can test cacheServiceBound and
 * audioCacheService to see whether the cache can be used.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection3 implements
        ServiceConnection
{
    final Podcast4257_Episode episode;

    AudioCacheServiceConnection3(
            Podcast4257_Episode podcast4257_episode)
    {
        episode = podcast4257_episode;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so this connection only works with services whose
        // binder is of that type.
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        episode.cacheServiceBound = true;
        
        if (episode.audioCacheService != null)
        {
            // The cache file is switched before any status or progress is read, so those reads
            // come from this podcast's cache.
            episode.audioCacheService.switchCache("Podcast4257_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem audioitem = episode.playlist.getItem(episode.currentTrackIndex);
                if (audioitem != null)
                {
                    episode.refreshStatus(audioitem.getUri());
                    if (episode.audioService != null)
                    {
                        // The service counts as playing this track only when it holds the same
                        // playlist and its track index equals currentTrackIndex. For example, same
                        // playlist but service on track 3 and episode on track 1 gives flag1
                        // false.
                        boolean flag = (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
                        int i = episode.audioService.getTrackIndex();
                        boolean flag1;
                        if (flag && i == episode.currentTrackIndex)
                        {
                            flag1 = true;
                        } else {
                            flag1 = false;
                        }
                        // the service is not playing this track, so take the progress from the cache
                        if (!flag1)
                        {
                            episode.updateProgressFromCache(audioitem.getUri());
                        }
                    } else {
                        episode.updateProgressFromCache(audioitem.getUri());
                    }
                }
                // The download menu is refreshed even when the current item is null, as long as a
                // playlist exists.
                episode.updateDownloadMenu();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The flag is cleared before the reference, and both are reset, so later checks of either
        // field see an unbound cache.
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }
}
