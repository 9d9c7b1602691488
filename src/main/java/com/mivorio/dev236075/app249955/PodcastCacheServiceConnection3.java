/*
 * Keeps the podcast screen's cache service reference, switches it to this screen's cache file,
 * hands it to the list adapter and starts a cache sync task; disconnecting cancels that task and
 * detaches the adapter from the cache.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection3 implements ServiceConnection {

	PodcastCacheServiceConnection3(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.switchCache("Podcast4256_cache.dat");
		// The audio service is refreshed only when it is on this screen's playlist.
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
			podcast.audioService.refresh();
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(podcast.audioCacheService);
		podcast.cacheLoadTask = new PodcastCacheSyncTask(podcast);
		podcast.cacheLoadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		if (podcast.cacheLoadTask != null) {
			// Cancelling makes the sync loop stop at its next isCancelled check and skips its
			// adapter refresh; clearing the field lets a later connection start a fresh task.
			podcast.cacheLoadTask.cancel(true);
			podcast.cacheLoadTask = null;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.setCacheStore((CacheStore) null);
	}

	final Podcast4256 podcast;
}
