/*
 * Wires a bound audio cache service into Podcast4361. On connect it stores the service, switches
 * it to this screen's cache file, refreshes the player if the player holds the same playlist,
 * gives the list adapter the cache and starts a cache refresh. On disconnect it clears the bound
 * flag, cancels any playlist load and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

	CacheServiceConnection7(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.podcast.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.podcast.audioCacheBound = true;
		this.podcast.audioCache.switchCache("Podcast4361_cache.dat");
		if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
			this.podcast.audioService.refresh();
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(this.podcast.audioCache);
		}
		this.podcast.startCacheRefresh();
	}

	public void onServiceDisconnected(final ComponentName serviceP) {
		this.podcast.audioCacheBound = false;
		if (this.podcast.playlistLoadTask != null) {
			this.podcast.playlistLoadTask.cancel(true);
			this.podcast.playlistLoadTask = null;
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore) null);
		}
	}

	final Podcast4361 podcast;
}
