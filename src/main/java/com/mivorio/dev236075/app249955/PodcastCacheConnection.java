package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding the cache service, selects this screen's cache file and refreshes the audio service
 * when it plays this playlist. It then hands the service to the adapter.
 */
final class PodcastCacheConnection implements ServiceConnection {
	final Podcast4372 podcast;
	
	PodcastCacheConnection(Podcast4372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service)
	{
		podcast.audioCacheService = (AudioCacheService)((
				ServiceBinder)service).getService();
		podcast.cacheServiceBound = true;

		podcast.audioCacheService.switchCache("Podcast4372_cache.dat");
		if (podcast.audioService != null && 
				podcast.playlist != null &&
				podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
		{
			podcast.audioService.refresh();
		}

		// Update download indicators
		PlaylistAdapter adapter = (PlaylistAdapter)
				podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(podcast.audioCacheService);
		}
		
		podcast.startCacheRefresh();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.cacheServiceBound = false;
		
		// Cache updates stop, and the adapter drops its service reference so rows no longer query
		// it after the disconnect.
		if (podcast.cacheLoadTask != null) {
			podcast.cacheLoadTask.cancel(true);
			podcast.cacheLoadTask = null;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)
				podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}						
	}
}
