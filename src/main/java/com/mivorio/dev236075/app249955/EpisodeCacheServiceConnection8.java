/*
 * Connects a Podcast4361_Episode to the audio cache service. It stores the service, selects the
 * cache file, refreshes the shown state for the current episode's URI, restores the cached
 * position when needed and updates the download menu. Disconnecting clears both the bound flag and
 * the reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection8 implements ServiceConnection {

	EpisodeCacheServiceConnection8(final Podcast4361_Episode podcast4361_Episode) {
		this.episode = podcast4361_Episode;
	}

	public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.episode.audioCacheBound = true;
		if (this.episode.audioCache != null) {
			// This is the same cache file name the Podcast4361 list uses, so both screens read the
			// same entries.
			this.episode.audioCache.switchCache("Podcast4361_cache.dat");
			if (this.episode.playlist != null) {
				final AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
				if (item != null) {
					this.episode.refreshState(item.getUri());
					// The cached position is used unless the player is on this episode
					if (this.episode.audioService == null || (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getTrackIndex() != this.episode.currentTrackIndex)) {
						this.episode.restoreCachedProgress(item.getUri());
					}
				}
				this.episode.updateDownloadMenu();
			}
		}
	}

	public void onServiceDisconnected(final ComponentName serviceP) {
		this.episode.audioCacheBound = false;
		this.episode.audioCache = null;
	}

	final Podcast4361_Episode episode;
}
