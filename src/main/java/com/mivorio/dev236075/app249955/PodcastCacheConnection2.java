/*
 * Cache service connection for the podcast list screen. On connect it stores the service, switches
 * it to the podcast's cache file, marks the audio service active when it already holds this
 * playlist, gives the list adapter the cache store, and starts cache cleanup. On disconnect it
 * cancels the cleanup task and detaches the adapter's store. Both callbacks record the connection
 * in audioServiceBound.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection2 implements ServiceConnection {
	final Podcast4246 podcast;

	PodcastCacheConnection2(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		podcast.audioServiceBound = true;
		// The cache file is switched before the adapter and the cleanup read from the service, so
		// both work on this podcast's file.
		podcast.cacheService.switchCache("Podcast4246_cache.dat");
		if (podcast.audioService != null) {
			if (podcast.playlist != null) {
				if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
					podcast.audioService.setActive(true);
				}
			}
		}
		PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(podcast.cacheService);
		}
		podcast.startCacheCleanup();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.audioServiceBound = false;
		if (podcast.cacheCleanupTask != null) {
			podcast.cacheCleanupTask.cancel(true);
			podcast.cacheCleanupTask = null;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}
}
