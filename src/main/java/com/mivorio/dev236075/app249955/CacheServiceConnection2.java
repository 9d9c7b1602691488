/*
 * Binds an episode screen to the audio cache service. On connect it stores the service, switches
 * to the episode's cache file and refreshes state, progress and download menu items for the shown
 * track. On disconnect it clears the service and the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	
		/**
		 * Parent object
		 */
		final Podcast4374_Episode episode;
		
		/**
		 * Constructor 
		 */
		CacheServiceConnection2(Podcast4374_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onServiceConnected(ComponentName cls_name,
				IBinder service) {
			episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
			// The bound flag is set before the null check, so it is true even when getService
			// returns null.
			episode.cacheBound = true;
			if (episode.audioCacheService != null)
			{
				episode.audioCacheService.switchCache("Podcast4374_cache.dat");
				if (episode.playlist != null)
				{
					AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
					if (item != null)
					{
						episode.updateStateFor(item.getUri());

						// Only update progress from the cache when this track isn't the one the service is on
						if (episode.audioService != null)
						{
							// For example, a service on this playlist at index 2 with
							// currentTrackIndex 2 gives sameFile true, so cached progress is
							// skipped.
							boolean sameFile = episode.playlist.matches(episode.audioService.getPlaylist()) && 
												episode.audioService.getTrackIndex() == episode.currentTrackIndex;
							if (!sameFile)
								episode.updateProgressFor(item.getUri());
						}
						else
							episode.updateProgressFor(item.getUri());
					}
					episode.updateDownloadMenuItems();
				}
			}			
		}

		@Override
		public void onServiceDisconnected(ComponentName cls_name) {
			// disassociate from service when unbound
			episode.cacheBound = false;
			episode.audioCacheService = null;
		}
}
