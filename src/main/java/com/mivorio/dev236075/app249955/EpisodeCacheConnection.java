/*
 * Connects the episode screen to the audio cache service. On connect it stores the service and
 * switches it to this screen's cache file. It then refreshes the cache status, cache progress and
 * download items of the shown track. On disconnect it clears the bound flag and the service
 * reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast4371_Episode episode;
	
	EpisodeCacheConnection(Podcast4371_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service)
	{
		episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		episode.cacheServiceBound = true;
		
		if (episode.cacheService != null) {
			// The cache file is switched before any lookup, so the status and progress reads below
			// come from this file.
			episode.cacheService.switchCache("Podcast4371_cache.dat");
			
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.showCacheStatus(item.getUri());
						
					if (episode.audioService != null) {
						boolean cuePlaylist = (episode.playlist.isSamePlaylist(
								episode.audioService.getPlaylist()));
						boolean matchingPlaylist = (cuePlaylist && 
								episode.audioService.getTrackIndex() == episode.trackIndex);
						// Cache progress is skipped only when the audio service is on this same
						// playlist and at this track index.
						if (!matchingPlaylist) {
							episode.updateCacheProgress(item.getUri());	
						}
					} else {
						episode.updateCacheProgress(item.getUri());
					}
				}
				
				episode.updateDownloadItems();
			}
		}		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;		
	}
}
