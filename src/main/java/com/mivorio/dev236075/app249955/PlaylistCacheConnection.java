/*
 * Connects a playlist screen to the audio cache service. On connect it switches to the playlist's
 * cache file and marks the audio service active when it plays this playlist. It then hands the
 * cache to the adapter and starts a cache check task. On disconnect it cancels that task and
 * detaches the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection implements ServiceConnection {

		/**
		 * Parent playlist
		 */
		final Podcast4375 playlist;
		
		/**
		 * Constructor
		 */
		PlaylistCacheConnection(Podcast4375 playlist) {
			super();
			this.playlist = playlist;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {		
			playlist.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
			playlist.audioCacheBound = true;	
			// Called without a null check, so getService must return a service here.
			playlist.audioCacheService.switchCache("Podcast4375_cache.dat");
			if (playlist.audioService != null && playlist.playlist != null && playlist.playlist.matches(playlist.audioService.getPlaylist()))
			{
				playlist.audioService.setActive(true);
			}
			PlaylistAdapter adapter = (PlaylistAdapter) playlist.getListAdapter();
			if (adapter != null)
				adapter.setCacheStore(playlist.audioCacheService);
			// The task is kept in cacheLoadTask so the disconnect handler can cancel it.
			playlist.cacheLoadTask = new PlaylistCacheCheckTask(playlist);
			playlist.cacheLoadTask.execute();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			playlist.audioCacheBound = false;
			// The cache check is cancelled on disconnect before the adapter loses its store.
			if (playlist.cacheLoadTask != null) {
				playlist.cacheLoadTask.cancel(true);
				playlist.cacheLoadTask = null;
			}
			PlaylistAdapter adapter = (PlaylistAdapter) playlist.getListAdapter();
			if (adapter != null)
				adapter.setCacheStore((CacheStore)null);
		}
}
