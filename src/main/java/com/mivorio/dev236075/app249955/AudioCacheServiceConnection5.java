/*
 * Binds an episode screen to the cache service. On connect it stores the service and a bound flag
 * on the episode, selects a fixed cache file, then refreshes the current track's status. It
 * reloads that track's saved progress from the cache unless the audio service is playing that same
 * track. On disconnect it clears both fields.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection5 implements ServiceConnection {
	final Podcast4360_Episode episode;

	AudioCacheServiceConnection5(Podcast4360_Episode episodeParam) {
		this.episode = episodeParam;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		this.episode.cacheServiceBound = true;
		if (this.episode.audioCache != null) {
			this.episode.audioCache.switchCache("Podcast4360_cache.dat");
			if (this.episode.playlist != null) {
				AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
				if (item != null) {
					this.episode.refreshStatus(item.getUri());
                    if(this.episode.audioService != null){
                        // Counts as playing only when the service holds this playlist and sits on
                        // this track; in that case the live position is kept rather than
                        // overwritten by the cached one.
                        boolean playing = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
                        if (!playing) {
                            this.episode.updateProgressFromCache(item.getUri());
                        }
                    } else {
                        this.episode.updateProgressFromCache(item.getUri());
                    }
				}

				this.episode.updateDownloadMenuItems();
			}

		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheServiceBound = false;
		this.episode.audioCache = null;
	}
}
