/*
 * Brings the cache service's per-item state in line with the podcast playlist on a background
 * thread. On the UI thread it tells the list adapter to redraw if anything changed. With the audio
 * service present, it marks entries unavailable whose file is gone or whose storage is unreadable,
 * starts downloads for queued items, resets stale PLAYING or STREAMING entries to STOPPED and
 * writes the live state of the current item. Without the audio service, only the availability
 * check runs. The Boolean result is true when at least one entry was changed.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {

    final Podcast4362 podcast;

    public CacheSyncTask5(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // With no playlist or no cache service there is nothing to compare, so the result is false
        // and onPostExecute does not redraw.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService cacheService = this.podcast.audioCacheService;
            }
            return Boolean.valueOf(false);
        }
        // Storage state is read once per pass, so every item in the pass is judged against the
        // same readable and writable values.
        boolean readable = StorageUtils.isExternalStorageAvailable();
        boolean writable = StorageUtils.isExternalStorageWritable();
        if (this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            boolean isCurrentPlaylist = this.podcast.playlist.isSamePlaylist(playlist);
            // When the service plays another playlist, the current item is taken as
            // AudioItem.empty() rather than the service's item.
            AudioItem currentItem = isCurrentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.podcast.playlist.size();
            boolean changed = false;
            // isCancelled is checked before each item, so a cancel stops the pass between items,
            // not partway through one.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = this.podcast.playlist.getItem(i);
                if (audioItem != null) {
                    String url = audioItem.getUri();
                    boolean isCurrent = audioItem.isSameItem(currentItem);
                    // Only entries the cache reports ready are updated here; the live-state step
                    // below still runs for the current item even if it is not ready.
                    if (this.podcast.audioCacheService.isReady(url)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
                        // A cached entry is marked unavailable when storage is unreadable or the
                        // isDownloaded check fails for its url.
                        if (cacheItem.isAvailable() && (!readable || !this.podcast.isDownloaded(url))) {
                            this.podcast.audioCacheService.setAvailable(url, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued item is downloaded only when storage is writable and the item
                        // is downloadable and not local; the continue skips the current-item step
                        // for such items. A download does not count as a change.
                        if (writable && state == CacheState.QUEUED) {
                            if (!audioItem.isDownloadable() || audioItem.getType().isLocal()) {
                                continue;
                            } else {
                                this.podcast.audioCacheService.download(audioItem.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                            this.podcast.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's status follows the service: streaming while playing gives
                    // STREAMING, other playback gives PLAYING and paused gives PAUSED. Any other
                    // state leaves it untouched and is not counted as a change.
                    if (isCurrentPlaylist && isCurrent) {
                        if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                this.podcast.audioCacheService.setStatus(url, CacheState.STREAMING);
                            } else {
                                this.podcast.audioCacheService.setStatus(url, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (this.podcast.audioService.isPaused()) {
                            this.podcast.audioCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        } else {
            // Without the audio service no item can be current, so only availability is checked.
            int count = this.podcast.playlist.size();
            boolean changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = this.podcast.playlist.getItem(i);
                if (audioItem != null) {
                    String url = audioItem.getUri();
                    if (this.podcast.audioCacheService.isReady(url) && this.podcast.audioCacheService.getItem(url).isAvailable() && (!readable || !this.podcast.isDownloaded(url))) {
                        this.podcast.audioCacheService.setAvailable(url, false);
                        changed = true;
                    }
                }
            }
            return Boolean.valueOf(changed);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is redrawn only when the task was not cancelled and its pass reported a
        // change.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
