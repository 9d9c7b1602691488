/*
 * Connects a podcast list screen to the cache service. On connect it stores the service, selects
 * the cache file, refreshes the audio service when it plays this screen's playlist, hands the
 * cache to the list adapter and starts a cache refresh. On disconnect it cancels any running cache
 * load task and detaches the cache from the adapter, so list rows stop reading from the lost
 * service.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	final Podcast4360 podcast;

	CacheServiceConnection6(Podcast4360 podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.podcast.cacheServiceBound = true;
		this.podcast.audioCacheService.switchCache("Podcast4360_cache.dat");
		if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
			this.podcast.audioService.refresh();
		}

		PlaylistAdapter lv = (PlaylistAdapter) this.podcast.getListAdapter();
		if (lv != null) {
			lv.setCacheStore(this.podcast.audioCacheService);
		}

		this.podcast.startCacheRefresh();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.cacheServiceBound = false;
		if (this.podcast.cacheLoadTask != null) {
			this.podcast.cacheLoadTask.cancel(true);
			this.podcast.cacheLoadTask = null;
		}
		PlaylistAdapter lv = (PlaylistAdapter) this.podcast.getListAdapter();
		if (lv != null) {
			lv.setCacheStore((CacheStore) null);
		}
	}
}
