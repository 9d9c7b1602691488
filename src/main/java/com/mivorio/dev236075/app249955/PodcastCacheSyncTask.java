/*
 * Background pass over the podcast screen's playlist that reconciles each track's cache entry with
 * storage and with the audio service, then refreshes the list adapter on the UI thread when
 * something changed. doInBackground reads the screen's playlist and both service fields and writes
 * through the cache service; onPostExecute turns the Boolean result into notifyDataSetChanged.
 * With an audio service it also starts queued downloads, stops stale PLAYING or STREAMING entries
 * and rewrites the current track's status; without one it only clears availability flags.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheSyncTask extends AsyncTask {

	public PodcastCacheSyncTask(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	// Brings each track's cache entry in line with the player state; returns whether anything changed.
	@Override
	protected final Object doInBackground(Object parameters[]) {
		boolean dataChanged = false;
		// Both a playlist and a cache service are needed; otherwise the task returns false and the
		// list is not refreshed.
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			boolean cleanupProtected = StorageUtils.isExternalStorageAvailable();
			boolean fillBuffer = StorageUtils.isExternalStorageWritable();
			if (podcast.audioService != null) {
				// When the service is not on this playlist, every PLAYING or STREAMING entry is
				// set to STOPPED and the current-track rewrite is skipped, whatever currentItem
				// is.
				boolean loadedRemote = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				AudioItem currentItem = (loadedRemote ? podcast.audioService.getCurrentItem() : AudioItem.empty());
				int playlistSize = podcast.playlist.size();
				dataChanged = false;
				// The loop checks isCancelled before each track so a cancel ends the pass early;
				// changes already written remain.
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem track = podcast.playlist.getItem(i);
					if (track != null) {
						String trackFile = track.getUri();
						boolean currentTrack = track.isSameItem(currentItem);
						if (podcast.audioCacheService.isReady(trackFile)) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(trackFile);
							// The flag is cleared unless storage is readable and the track is
							// protected.
							if (cacheItem.isAvailable() && !(cleanupProtected && podcast.isDownloaded(trackFile))) {
								podcast.audioCacheService.setAvailable(trackFile, false);
								dataChanged = true;
							}
							// The status comes from the item read before the availability change
							// above.
							CacheState cacheStatus = cacheItem.getState();
							// A queued entry starts downloading only when storage is writable and
							// its download is incomplete; this does not count as a change.
							if (fillBuffer && cacheStatus == CacheState.QUEUED) {
								if (track.isDownloadable() && !track.getType().isLocal())
									podcast.audioCacheService.download(trackFile, false, false);
							} else if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) {
								// Example: track 2 marked PLAYING while the service plays track 5
								// becomes STOPPED and the pass reports a change.
								if (!loadedRemote || !currentTrack) {
									podcast.audioCacheService.setStatus(trackFile, CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}
						// This runs whether or not the cache entry is ready, and it writes the
						// status on each pass while playing or paused, so such a pass always
						// reports a change.
						if (loadedRemote && currentTrack)
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCacheService.setStatus(trackFile, CacheState.STREAMING);
									dataChanged = true;
								} else {
									podcast.audioCacheService.setStatus(trackFile, CacheState.PLAYING);
									dataChanged = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.setStatus(trackFile, CacheState.PAUSED);
								dataChanged = true;
							}
					}
				}

			} else {
				// Only availability flags are handled here; statuses and downloads are left as
				// they are.
				int playlistSize = podcast.playlist.size();
				dataChanged = false;
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem track = podcast.playlist.getItem(i);
					if (track != null) {
						String trackFile = track.getUri();
						if (podcast.audioCacheService.isReady(trackFile)) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(trackFile);
							if (cacheItem.isAvailable() && !(cleanupProtected && podcast.isDownloaded(trackFile))) {
								podcast.audioCacheService.setAvailable(trackFile, false);
								dataChanged = true;
							}
						}
					}
				}
			}
		} else {
			if (podcast.playlist != null) {
				AudioCacheService cacheService = podcast.audioCacheService;
			}
			dataChanged = false;
		}
		// The task is raw-typed, so the flag is boxed and onPostExecute casts it back.
		return new Boolean(dataChanged);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean dataChanged = (Boolean) result;
		// The list is refreshed only for a finished, uncancelled pass that changed something.
		if (!isCancelled() && dataChanged.booleanValue()) {
			BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}

	final Podcast4256 podcast;
}
