/*
 * Reconciles cache status with the actual state of every item in the podcast screen's playlist on
 * a background thread, then notifies the list adapter if any status changed. It marks cached items
 * unavailable when external storage is missing or their file is gone. When the audio service is
 * bound, it also starts downloads for queued items, clears stale playing or streaming marks, and
 * sets the current item's status from the live player state.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask extends AsyncTask {
	final Podcast4360 podcast;

	public PlaylistLoadTask(Podcast4360 podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set by every change below and returned so that onPostExecute redraws the list only when
		// something changed.
		boolean needsRefresh = false;
		if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
			// Storage state is read once before the loop, so a storage change during the scan is
			// not seen until the next run.
			boolean clean = StorageUtils.isExternalStorageAvailable();
			boolean queue = StorageUtils.isExternalStorageWritable();
			AudioItem current;
			if (this.podcast.audioService != null) {
				// When the service plays another playlist, current becomes the empty item, so no
				// item here counts as current.
				boolean isPlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
				if (isPlaylist) {
					current = this.podcast.audioService.getCurrentItem();
				} else
					current = AudioItem.empty();

				// Checks isCancelled on each step, so a cancel stops the scan between items.
				for (int index = 0, size = this.podcast.playlist.size(); index < size && !isCancelled(); ++index) {
					AudioItem item = this.podcast.playlist.getItem(index);
					if (item != null) {
						String id = item.getUri();
						boolean isCurrent = item.isSameItem(current);
						if (this.podcast.audioCacheService.isReady(id)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(id);
							if (cacheItem.isAvailable()) {
								if (!clean || !this.podcast.hasCachedFile(id)) {
									this.podcast.audioCacheService.setAvailable(id, false);
									needsRefresh = true;
								}
							}

							CacheState cacheState = cacheItem.getState();
							// Queued downloads start only when storage is writable and the item is
							// downloadable and not local.
							if (queue && cacheState == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getType().isLocal()) {
									this.podcast.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A playing or streaming mark survives only on the item that is
								// current in the service's own playlist.
								if (!isPlaylist || !isCurrent) {
									this.podcast.audioCacheService.setStatus(id, CacheState.STOPPED);
									needsRefresh = true;
								}
							}
						}

						if (isPlaylist && isCurrent) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.audioCacheService.setStatus(id, CacheState.STREAMING);
									needsRefresh = true;
								} else {
									this.podcast.audioCacheService.setStatus(id, CacheState.PLAYING);
									needsRefresh = true;
								}
							} else if (this.podcast.audioService.isPaused()) {
								this.podcast.audioCacheService.setStatus(id, CacheState.PAUSED);
								needsRefresh = true;
							}
						}
					}
				}
			} else {
				for (int index = 0, size = this.podcast.playlist.size(); index < size && !isCancelled(); ++index) {
					AudioItem item = this.podcast.playlist.getItem(index);
					if (item != null) {
						String id = item.getUri();
						if (this.podcast.audioCacheService.isReady(id)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(id);
							if (cacheItem.isAvailable() && (!clean || !this.podcast.hasCachedFile(id))) {
								this.podcast.audioCacheService.setAvailable(id, false);
								needsRefresh = true;
							}
						}
					}
				}
			}
		} else {
			if (this.podcast.playlist != null) {
				AudioCacheService cache = this.podcast.audioCacheService;
			}
		}

		return new Boolean(needsRefresh);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean needsRefresh = (Boolean) result;
		// A cancelled task skips the adapter refresh even when it found changes.
		if (!this.isCancelled() && needsRefresh) {
			BaseAdapter bse = (BaseAdapter) this.podcast.getListAdapter();
			if (bse != null) {
				bse.notifyDataSetChanged();
			}
		}

	}
}
