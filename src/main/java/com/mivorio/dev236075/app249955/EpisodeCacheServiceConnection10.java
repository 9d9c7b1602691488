/*
 * Connects the episode screen to the audio cache service. On connect it switches to the
 * Podcast4368_cache.dat store and updates the status for the current track's URI. It restores that
 * track's saved progress unless the audio service is already on the same playlist and track, then
 * updates the menu items. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection10 implements ServiceConnection {
    final Podcast4368_Episode episode;

    EpisodeCacheServiceConnection10(Podcast4368_Episode episode) {
        this.episode = episode;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder b = (ServiceBinder)binder;
        this.episode.cacheService = (AudioCacheService)b.getService();
        // cacheBound is set even when getService returns null.
        this.episode.cacheBound = true;
        if(this.episode.cacheService != null) {
            // The store is switched first so the status and progress lookups below read from it.
            this.episode.cacheService.switchCache("Podcast4368_cache.dat");
            if(this.episode.playlist != null) {
                AudioItem runningItem = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if(runningItem != null) {
                    this.episode.updateStatusFor(runningItem.getUri());
                    if(this.episode.audioService != null) {
                        boolean sameRunningItem = false;
                        // A track the service is already playing keeps its live position; example:
                        // service on track 3 of the same playlist with currentTrackIndex 3 means
                        // no restore.
                        if(this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                            sameRunningItem = true;
                        }

                        if(!sameRunningItem) {
                            this.episode.restoreSavedProgress(runningItem.getUri());
                        }
                    } else {
                        this.episode.restoreSavedProgress(runningItem.getUri());
                    }
                }

                this.episode.updateMenuItems();
            }
        }

    }

    public void onServiceDisconnected(ComponentName className) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
