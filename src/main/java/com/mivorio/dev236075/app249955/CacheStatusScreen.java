package com.mivorio.dev236075.app249955;

import android.widget.ListAdapter;

/**
 * A list screen whose rows CacheStatusTask reconciles with the cache and audio services.
 */
interface CacheStatusScreen {
	Playlist getPlaylist();

	AudioService getAudioService();

	AudioCacheService getAudioCacheService();

	boolean isFileCached(String uri);

	ListAdapter getListAdapter();
}
