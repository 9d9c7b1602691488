package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the audio cache service
final class EpisodeCacheConnection5 implements ServiceConnection {
    final Podcast4364_Episode episode;
    
    EpisodeCacheConnection5(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Cast the IBinder and get the service instance
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioCacheService = (AudioCacheService) binder.getService();
        episode.audioCacheBound = true;
        if (episode.audioCacheService != null) {
            // Uses the same cache file as the Podcast4364 list screen, so both see the same item
            // states.
            episode.audioCacheService.switchCache("Podcast4364_cache.dat");
            if (episode.playlist != null) {
                // trackIndex selects the item. A null item skips the status and saved
                // position.
                AudioItem listItem = episode.playlist.getItem(episode.trackIndex);
                if (listItem != null) {
                    episode.refreshCacheStatus(listItem.getUri());
                    if (episode.audioService != null) {
                        boolean same = false;
                        if (episode.playlist != null) {
                            same = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        }
                        // Restores only if the service is on another list or another index, so
                        // the playing episode keeps its live position.
                        if (!same || episode.audioService.getTrackIndex() != episode.trackIndex) {
                            episode.restoreSeekPosition(listItem.getUri());
                        }
                    } else {
                        // Cache is ready, audio service has not been started, so show the
                        // saved position of this item
                        episode.restoreSeekPosition(listItem.getUri());
                    }
                }
                // Refreshes whenever a playlist exists, even if trackIndex has no item.
                episode.updateDownloadItem();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioCacheBound = false;
        episode.audioCacheService = null;
    }
    
}
