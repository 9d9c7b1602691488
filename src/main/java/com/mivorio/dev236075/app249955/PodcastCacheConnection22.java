/*
 * Cache service connection for the Podcast4247 list screen. On connect it stores the service,
 * switches it to that screen's cache file, marks the audio service active when it already holds
 * this playlist, gives the adapter the cache store, and runs a CacheRefreshTask2. On disconnect it
 * clears cacheBound, cancels the task and detaches the adapter's store.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection22 implements ServiceConnection {
	final Podcast4247 podcast;

	PodcastCacheConnection22(Podcast4247 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		podcast.cacheBound = true;
		podcast.cacheService.switchCache("Podcast4247_cache.dat");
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
		// A new task is created on each connect because an AsyncTask instance can be executed only
		// once.
		podcast.loadTask = new CacheRefreshTask2(podcast);
		podcast.loadTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.cacheBound = false;
		if (podcast.loadTask != null) {
			podcast.loadTask.cancel(true);
			podcast.loadTask = null;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}
}
