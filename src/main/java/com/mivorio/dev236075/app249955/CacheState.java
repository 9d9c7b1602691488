/*
 * Each state carries a string resource id so that getLabel can return a localized label. CacheItem
 * parcels states by name, so renaming a constant changes which names can be read back.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;

/**
 * State of a track in the download cache and the player, as the screens show it.
 */
public enum CacheState {
	NONE(R.string.cache_state_none),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	STREAMING(R.string.cache_state_streaming),
	PLAYING(R.string.cache_state_playing),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped),
	READY(R.string.cache_state_ready),
	ERROR(R.string.cache_state_error),
	CANCELLED(R.string.cache_state_cancelled);

	private final int labelId;

	CacheState(int labelId) {
		this.labelId = labelId;
	}

	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
