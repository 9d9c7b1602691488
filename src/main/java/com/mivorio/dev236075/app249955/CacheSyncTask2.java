/*
 * Runs a background pass over the owner's playlist that brings each track's cache entry in line
 * with storage and with the bound audio service, then refreshes the owner's list adapter on the UI
 * thread if any entry changed. doInBackground reads the owner's playlist, cache service and audio
 * service fields and writes through the cache service, and onPostExecute turns its Boolean result
 * into an adapter refresh. Without an audio service only availability flags are cleared; with one,
 * queued downloads are started, stale statuses stopped and the current track's status rewritten.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {

	public CacheSyncTask2(Podcast4254 owner) {
		this.owner = owner;
	}

	// Brings each track's cache entry in line with the player state; returns whether anything changed.
	@Override
	protected final Object doInBackground(Object parameters[]) {
		boolean dataChanged = false;
		// Nothing runs without both a playlist and a cache service; the result then stays false
		// and the adapter is left untouched.
		if (owner.playlist != null && owner.audioCacheService != null) {
			boolean cleanupProtected = StorageUtils.isExternalStorageAvailable();
			boolean fillBuffer = StorageUtils.isExternalStorageWritable();
			if (owner.audioService != null) {
				// loadedRemote is true only when the service holds this same playlist; when it is
				// false, every PLAYING or STREAMING entry is set to STOPPED and the status rewrite
				// below is skipped, whatever currentItem matches.
				boolean loadedRemote = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
				AudioItem currentItem = (loadedRemote ? owner.audioService.getCurrentItem() : AudioItem.empty());
				int playlistSize = owner.playlist.size();
				dataChanged = false;
				// isCancelled is checked before each track, so a cancel ends the pass early;
				// entries already changed stay changed.
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem track = owner.playlist.getItem(i);
					if (track != null) {
						String trackFile = track.getUri();
						boolean currentTrack = track.isSameItem(currentItem);
						if (owner.audioCacheService.isReady(trackFile)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(trackFile);
							// The flag is cleared unless storage is readable and the track is
							// protected.
							if (cacheItem.isAvailable() && !(cleanupProtected && owner.isDownloaded(trackFile))) {
								owner.audioCacheService.setAvailable(trackFile, false);
								dataChanged = true;
							}
							// The status is read from the item fetched before the availability
							// change, so that change does not affect this branch.
							CacheState cacheStatus = cacheItem.getState();
							// A queued entry starts downloading only when storage is writable and
							// the item is not local; this branch never sets dataChanged.
							if (fillBuffer && cacheStatus == CacheState.QUEUED) {
								if (track.isDownloadable() && !track.getType().isLocal())
									owner.audioCacheService.download(trackFile, false, false);
							} else if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) {
								// Example: if track 3 is STREAMING in the cache but the service is
								// on track 4, track 3 becomes STOPPED and the pass reports a
								// change.
								if (!loadedRemote || !currentTrack) {
									owner.audioCacheService.setStatus(trackFile, CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}
						// This runs even when the cache entry is not ready, and it writes the
						// status on every pass while playing or paused, so dataChanged is true on
						// each such pass even if the status already matched.
						if (loadedRemote && currentTrack)
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.audioCacheService.setStatus(trackFile, CacheState.STREAMING);
									dataChanged = true;
								} else {
									owner.audioCacheService.setStatus(trackFile, CacheState.PLAYING);
									dataChanged = true;
								}
							} else if (owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus(trackFile, CacheState.PAUSED);
								dataChanged = true;
							}
					}
				}

			} else {
				// Without an audio service only the availability flags are brought in line; no
				// status is touched and no download is started.
				int playlistSize = owner.playlist.size();
				dataChanged = false;
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem track = owner.playlist.getItem(i);
					if (track != null) {
						String trackFile = track.getUri();
						if (owner.audioCacheService.isReady(trackFile)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(trackFile);
							if (cacheItem.isAvailable() && !(cleanupProtected && owner.isDownloaded(trackFile))) {
								owner.audioCacheService.setAvailable(trackFile, false);
								dataChanged = true;
							}
						}
					}
				}

			}
		} else {
			if (owner.playlist != null) {
				AudioCacheService cacheService = owner.audioCacheService;
			}
			dataChanged = false;
		}
		// The task is raw-typed, so the flag is boxed here and cast back in onPostExecute.
		return new Boolean(dataChanged);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean dataChanged = (Boolean) result;
		// A cancelled task never refreshes the list, and an unchanged pass leaves the adapter
		// alone.
		if (!isCancelled() && dataChanged.booleanValue()) {
			BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}

	final Podcast4254 owner;
}
