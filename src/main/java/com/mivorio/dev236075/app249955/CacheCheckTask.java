/*
 * Background pass that reconciles the audio cache's per-track entries with storage and with the
 * player, then refreshes the Podcast4361 list if anything changed. doInBackground walks the shared
 * playlist: it marks entries unavailable when their file can no longer be used, starts queued
 * downloads, and stops or updates play states. onPostExecute runs on the UI thread and notifies
 * the list adapter only for an uncancelled true result.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask<Object, Void, Boolean> {

	public CacheCheckTask(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	protected final Boolean doInBackground(final Object... serviceP) {
		// Without both a playlist and a cache, nothing is checked and the result is false.
		final boolean ready = this.podcast.playlist != null && this.podcast.audioCache != null;
		boolean changed = false;
		if (ready) {
			final boolean configured = StorageUtils.isExternalStorageAvailable();
			final boolean downloadAllowed = StorageUtils.isExternalStorageWritable();
			// With a bound player the pass also syncs play states; without one, the else branch
			// only checks availability.
			if (this.podcast.audioService != null) {
				final boolean current = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
				AudioItem audioItem;
				// When the player holds another playlist, comparing against an empty item leaves
				// isCurrentItem false for every track.
				if (current) {
					audioItem = this.podcast.audioService.getCurrentItem();
				} else {
					audioItem = AudioItem.empty();
				}
				final int count = this.podcast.playlist.size();
				int i = 0;
				int updated = 0;
				// Cancellation is checked before each track, so a cancelled pass stops early, and
				// onPostExecute ignores its result.
				while (i < count && !this.isCancelled()) {
					final AudioItem track = this.podcast.playlist.getItem(i);
					if (track != null) {
						final String url = track.getUri();
						final boolean isCurrentItem = track.isSameItem(audioItem);
						if (this.podcast.audioCache.isReady(url)) {
							final CacheItem cacheItem = this.podcast.audioCache.getItem(url);
							// Cached files are only usable when storage is readable and the entry is pinned
							if (cacheItem.isAvailable() && (!configured || !this.podcast.isCachedFileAvailable(url))) {
								this.podcast.audioCache.setAvailable(url, false);
								updated = 1;
							}
							final CacheState cacheState = cacheItem.getState();
							// Queued downloads start only when storage is writable and the track
							// is downloadable and not local.
							if (downloadAllowed && cacheState == CacheState.QUEUED) {
								if (track.isDownloadable() && !track.getType().isLocal()) {
									this.podcast.audioCache.download(track.getUri(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!current || !isCurrentItem)) {
								this.podcast.audioCache.setStatus(url, CacheState.STOPPED);
								updated = 1;
							}
						}
						// Mirror the player's state onto the entry of the track being played
						if (current && isCurrentItem) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.audioCache.setStatus(url, CacheState.STREAMING);
									updated = 1;
								} else {
									this.podcast.audioCache.setStatus(url, CacheState.PLAYING);
									updated = 1;
								}
							} else if (this.podcast.audioService.isPaused()) {
								this.podcast.audioCache.setStatus(url, CacheState.PAUSED);
								updated = 1;
							}
						}
					}
					++i;
				}
				changed = (updated != 0);
			} else {
				final int count = this.podcast.playlist.size();
				int removed = 0;
				for (int j = 0; j < count && !this.isCancelled(); ++j) {
					final AudioItem track = this.podcast.playlist.getItem(j);
					if (track != null) {
						final String url = track.getUri();
						if (this.podcast.audioCache.isReady(url) && this.podcast.audioCache.getItem(url).isAvailable() && (!configured || !this.podcast.isCachedFileAvailable(url))) {
							this.podcast.audioCache.setAvailable(url, false);
							removed = 1;
						}
					}
				}
				changed = (removed != 0);
			}
		}
		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(final Boolean b) {
		// A false result leaves the list untouched.
		if (!this.isCancelled() && b == true) {
			final BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}

	final Podcast4361 podcast;
}
