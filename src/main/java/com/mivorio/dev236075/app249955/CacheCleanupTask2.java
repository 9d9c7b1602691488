/*
 * Background task that reconciles the podcast screen's cache records with storage and playback
 * state, then refreshes the list if anything changed. doInBackground walks the playlist item by
 * item. A cached entry is marked unavailable when external storage or its file is gone. With the
 * audio service bound, the task also restarts queued downloads on writable storage, stops PLAYING
 * or STREAMING records that are not the current item, and writes the live status of the current
 * item. The returned flag reaches onPostExecute on the UI thread, which notifies the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask2 extends AsyncTask<Object, Integer, Boolean> {
	final Podcast4246 podcast;

	public CacheCleanupTask2(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Boolean doInBackground(Object[] params) {
		// Check cache items
		boolean updated = false;
		// Without a playlist or a cache service, nothing is checked and the task returns false.
		if (podcast.playlist != null && podcast.cacheService != null) {
			boolean extAvail = StorageUtils.isExternalStorageAvailable();
			boolean offlineMode = StorageUtils.isExternalStorageWritable();
			if (podcast.audioService != null) {
				// The service's current item is used only when the service holds this same
				// playlist; otherwise AudioItem.empty() is compared against instead.
				boolean active = podcast.playlist.isSamePlaylist(podcast.audioService
						.getPlaylist());
				AudioItem currentItem;
				if (active) {
					currentItem = podcast.audioService.getCurrentItem();
				}
				else {
					currentItem = AudioItem.empty();
				}
				// The loop condition checks isCancelled before each item, so a cancel stops the
				// scan between items.
				for (int i = 0, n = podcast.playlist.size(); i < n
						&& !isCancelled(); i++) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean match = item.isSameItem(currentItem);
						if (podcast.cacheService.isReady(url)) {
							CacheItem cacheItem = podcast.cacheService
									.getItem(url);
							// A cached copy is marked unavailable when storage is missing or the
							// file is missing.
							if (cacheItem.isAvailable() && (!extAvail
									|| !podcast.isDownloaded(url))) {
								podcast.cacheService.setAvailable(url, false);
								updated = true;
							}
							CacheState cacheStatus = cacheItem.getState();
							// With writable storage, a queued item whose download has not finished is
							// started again.
							if (offlineMode
									&& cacheStatus == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getType().isLocal()) {
									podcast.cacheService.download(
											item.getUri(),
											false,
											false);
								}
							}
							else if (cacheStatus == CacheState.PLAYING
									|| cacheStatus == CacheState.STREAMING) {
								// A record still marked playing or streaming is reset to STOPPED
								// unless it is the current item of this playlist in the service.
								if (!active || !match) {
									podcast.cacheService
											.setStatus(
													url,
													CacheState.STOPPED);
									updated = true;
								}
							}
						}
						// Update status if playing
						if (active && match) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.cacheService.setStatus(
											url,
											CacheState.STREAMING);
									updated = true;
								}
								else {
									podcast.cacheService.setStatus(
											url,
											CacheState.PLAYING);
									updated = true;
								}
							}
							else if (podcast.audioService.isPaused()) {
								podcast.cacheService.setStatus(
										url,
										CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else {
				// With no audio service bound, only the availability check runs; statuses and
				// downloads are left as they are.
				for (int i = 0, n = podcast.playlist.size(); i < n
						&& !isCancelled(); i++) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (podcast.cacheService.isReady(url)) {
							CacheItem cacheItem = podcast.cacheService
									.getItem(url);
							if (cacheItem.isAvailable() && (!extAvail
									|| !podcast.isDownloaded(url))) {
								podcast.cacheService.setAvailable(url, false);
								updated = true;
							}
						}
					}
				}
			}
		}
		return updated;
	}

	@Override
	protected final void onPostExecute(Boolean updated) {
		// The list is redrawn only when a record changed and the task was not cancelled.
		if (updated && !isCancelled()) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
