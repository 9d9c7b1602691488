/*
 * Background pass that brings the audio cache's per-item records in line with what is on storage
 * and what the player is doing. doInBackground walks the playlist, marks items unavailable when
 * they are not downloaded and starts downloads for queued items. It also sets each item's PLAYING,
 * STREAMING, PAUSED or STOPPED state by comparing it with the player's current item. The boolean
 * it returns reaches onPostExecute, which refreshes the list adapter unless the task was
 * cancelled. It reads the podcast's playlist, audioService and audioCacheService fields, which the
 * service connections fill in.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
    final Podcast4259 podcast;

    public CacheSyncTask4(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        // With no playlist or no cache service, nothing is checked and false is returned.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService audioCacheService = this.podcast.audioCacheService;
            }
            changed = false;
        } else {
            // autoClean follows external storage availability; when it is false, every available
            // item is marked unavailable, because the condition short-circuits before
            // isDownloaded.
            boolean autoClean = StorageUtils.isExternalStorageAvailable();
            // Queued items are downloaded only while external storage is writable.
            boolean hasAutoQueue = StorageUtils.isExternalStorageWritable();
            int size;
            int i;
            if (this.podcast.audioService != null) {
                boolean playing = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                // When the player holds a different playlist, items are compared with
                // AudioItem.empty() instead of the player's item.
                AudioItem playingItem = playing ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                size = this.podcast.playlist.size();
                changed = false;
                for (int i2 = 0; i2 < size; i2 = i + 1) {
                    // Checking before each item lets a cancel end the pass between items.
                    if (isCancelled()) {
                        i = i2;
                        break;
                    }
                    AudioItem item = this.podcast.playlist.getItem(i2);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean current = item.isSameItem(playingItem);
                        if (this.podcast.audioCacheService.isReady(uri)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(uri);
                            // For example, with storage available and isDownloaded false for an
                            // available item, the item is set unavailable and changed becomes
                            // true.
                            if (cacheItem.isAvailable() && (!autoClean || !Podcast4259.isDownloaded(this.podcast, uri))) {
                                this.podcast.audioCacheService.setAvailable(uri, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            if (hasAutoQueue && cacheState == CacheState.QUEUED) {
                                // A queued item is fetched only if it is downloadable and its
                                // local file does not exist yet, so an existing file is not
                                // downloaded again.
                                if (item.isDownloadable() && !item.getLocalFile().exists()) {
                                    this.podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playing || !current)) {
                                this.podcast.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the cache has no ready record for the URI: streaming
                        // gives STREAMING, other playback gives PLAYING, and pause gives PAUSED.
                        // If the player is neither playing nor paused, the state set above stays.
                        if (playing && current) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i = i2;
                }
            } else {
                // With no player bound, only availability is corrected and playback states are
                // left alone.
                size = this.podcast.playlist.size();
                changed = false;
                i = 0;
                while (i < size && !isCancelled()) {
                    AudioItem item2 = this.podcast.playlist.getItem(i);
                    if (item2 != null) {
                        String uri2 = item2.getUri();
                        if (this.podcast.audioCacheService.isReady(uri2)) {
                            if (this.podcast.audioCacheService.getItem(uri2).isAvailable() && (!autoClean || !Podcast4259.isDownloaded(this.podcast, uri2))) {
                                this.podcast.audioCacheService.setAvailable(uri2, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            }
        }
        // The Boolean carries the changed flag to onPostExecute.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object o) {
        boolean changed = ((Boolean) o).booleanValue();
        // The list is refreshed only when the pass changed something and was not cancelled.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
