/*
 * Keeps the episode screen's cache service reference, switches the service to this screen's cache
 * file, and refreshes the status and menu for the current track. Disconnecting clears the
 * reference and bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection5 implements ServiceConnection {

	EpisodeCacheServiceConnection5(Podcast4254_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// cacheBound is set even when getService returned null.
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.switchCache("Podcast4254_cache.dat");
			if (episode.playlist != null) {
				AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
				if (currentItem != null) {
					episode.refreshStatus(currentItem.getFileName());
					// The stored position is restored only when the audio service is not on this
					// same playlist and track, so a live playback position is not replaced by the
					// saved one.
					boolean playingRemote = episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack;
					if (!playingRemote)
						episode.restoreProgress(currentItem.getFileName());
				}
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}

	final Podcast4254_Episode episode;
}
