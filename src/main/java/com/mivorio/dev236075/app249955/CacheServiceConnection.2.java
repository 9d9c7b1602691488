package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for the playlist screen, selects its cache file and wires it into the
 * adapter.
 */
final class CacheServiceConnection implements ServiceConnection
{
	final Podcast4367 podcast;

	CacheServiceConnection(final Podcast4367 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;

		// set cache name
		podcast.audioCacheService.switchCache("Podcast4367_cache.dat");
		Podcast4367.getSceneName();

		// update status to reflect service
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameAs(podcast.audioService.getPlaylist()))
		{
			// Status is pushed only when the service plays this same playlist.
			podcast.audioService.setActive(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();

		if (adapter != null)
		{
			adapter.setCacheStore(podcast.audioCacheService);
		}

		podcast.refreshViews();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0)
	{
		podcast.audioCacheBound = false;

		// On disconnect the cache is force-closed and the adapter detached, so rows stop reading
		// from the store.
		podcast.forceCloseCache();
		Podcast4367.getSceneName();

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();

		if (adapter != null)
		{
			adapter.setCacheStore((CacheStore) null);
		}
	}
}
