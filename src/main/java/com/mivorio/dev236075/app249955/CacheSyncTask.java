package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache records with storage and playback. It returns true when
 * any record changed so the list is redrawn.
 */
final class CacheSyncTask extends AsyncTask {
	final Podcast4372 podcast;
	
	public CacheSyncTask(Podcast4372 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	protected final Object doInBackground(Object[] arg0) {
		// With no playlist or cache service there is nothing to check, so the result is false.
		if (podcast.playlist == null || podcast.audioCacheService == null)
			return new Boolean(false);

		boolean updatedStatus = false;
		boolean hasSD = StorageUtils.isExternalStorageAvailable();
		boolean canWriteSD = StorageUtils.isExternalStorageWritable();

		if (podcast.audioService != null) {
			boolean audioServicePlaylist =
					podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());

			// When the service plays another playlist, items are compared with AudioItem.empty()
			// instead of the service's item.
			AudioItem currentItem = audioServicePlaylist ?
					podcast.audioService.getCurrentItem() : AudioItem.empty();

			int trackCount = podcast.playlist.size();
			// isCancelled is checked on every track so a cancel stops the scan early.
			for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex) {
				AudioItem item = podcast.playlist.getItem(trackIndex);
				if (item != null) {
					String url = item.getUri();
					boolean matchingTrack = item.isSameItem(currentItem);

					if (podcast.audioCacheService.isReady(url)) {
						CacheItem cacheItem = podcast.audioCacheService.getItem(url);
						if (cacheItem.isAvailable()) {
							boolean foundSD = false;
							if (hasSD) {
								foundSD = 
										podcast.clearCacheTaskStatus(url);
							}

							// If external storage is absent or clearCacheTaskStatus returns false,
							// the cached flag is dropped.
							if (!foundSD) {
								podcast.audioCacheService.setAvailable(url, false);
								updatedStatus = true;
							}
						}

						CacheState status = cacheItem.getState();
						// Queued entries resume downloading only when storage is writable and the
						// item is downloadable and incomplete.
						if (canWriteSD && status == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getCacheEntry().isComplete()) {
								podcast.audioCacheService.download(item.getUri(),
										false, false);
							}
						} else if (status == CacheState.PLAYING || 
								status == CacheState.STREAMING)
						{
							// A playing or streaming mark on any track the service is not on is
							// reset to STOPPED; other states stay as they are.
							if (!audioServicePlaylist || !matchingTrack) {
								// Make sure not marked as playing (leave
								// preparing state alone)
								podcast.audioCacheService.setStatus(url, 
										CacheState.STOPPED);
								updatedStatus = true;
							}
						}
					}
					
					// The track the service is on takes its state from the service: streaming,
					// playing or paused. A stopped service leaves it unchanged.
					if (audioServicePlaylist && matchingTrack) {
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								podcast.audioCacheService.setStatus(url, 
										CacheState.STREAMING);	
								updatedStatus = true;
							} else {
								podcast.audioCacheService.setStatus(url, 
										CacheState.PLAYING);
								updatedStatus = true;
							}
						} else if (podcast.audioService.isPaused()) {
							podcast.audioCacheService.setStatus(url, CacheState.PAUSED);
							updatedStatus = true;	
						}
					}
				}
			}
		} else {
			// Without a bound player only the cached flag is reconciled; states are not touched.
			int trackCount = podcast.playlist.size();
			for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex) {
				AudioItem item = podcast.playlist.getItem(trackIndex);
				if (item != null) {
					String url = item.getUri();
					if (podcast.audioCacheService.isReady(url)) {
						CacheItem cacheItem = podcast.audioCacheService.getItem(url);
						if (cacheItem.isAvailable()) {
							boolean foundSD = hasSD ? 
									podcast.clearCacheTaskStatus(url) : false;
							if (!foundSD) {
								podcast.audioCacheService.setAvailable(url, false);
								updatedStatus = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(updatedStatus);
	}
	
	@Override
	protected final void onCancelled() {
		
	}
	
	@Override 
	protected final void onPostExecute(Object result) {
		boolean updatedStatus = ((Boolean)result).booleanValue();
		
		// A cancelled task never redraws the list, even when records changed.
		if (!isCancelled()) {
			if (updatedStatus) {
				BaseAdapter baseAdapter = (BaseAdapter)podcast.getListAdapter();
				if (baseAdapter != null)
					baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
