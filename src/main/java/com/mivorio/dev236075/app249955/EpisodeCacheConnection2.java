/*
 * Service connection for the episode screen's cache service. On connect it stores the service and
 * switches it to the podcast's cache file. When a playlist is loaded, it then refreshes the shown
 * track's cache status, restores that track's saved resume position unless the audio service is
 * already on this exact playlist and track, and updates the menu. On disconnect it clears the flag
 * and the reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection {
	final Podcast4246_Episode episode;

	EpisodeCacheConnection2(Podcast4246_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder binder) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) binder)
				.getService();
		episode.cacheServiceBound = true;
		// cacheServiceBound is set even if getService returned null; the setup below runs only
		// with a real service.
		if (episode.cacheService != null) {
			episode.cacheService.switchCache("Podcast4246_cache.dat");
			if (episode.playlist != null) {
				AudioItem item = episode.playlist
						.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateCacheStatus(item.getUri());
					if (episode.audioService != null) {
						boolean samePlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						boolean sameTrack = samePlaylist && episode.audioService.getTrackIndex() == episode.trackIndex;
						if (!sameTrack) {
							episode.restoreResumePosition(item.getUri());
						}
					}
					else {
						episode.restoreResumePosition(item.getUri());
					}
				}
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
