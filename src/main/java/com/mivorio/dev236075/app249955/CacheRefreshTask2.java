/*
 * Scans the playlist off the UI thread and clears the "available" mark on cached entries whose
 * file cannot be read from storage. When an audio service is bound, it also starts downloads for
 * queued items and aligns the PLAYING, STREAMING and PAUSED states with what the service is doing.
 * doInBackground returns whether any cache state changed, and onPostExecute uses that to decide
 * whether to refresh the list adapter.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that updates cache state from the current playlist and live
 * audio-service state off the UI thread.
 */
final class CacheRefreshTask2 extends AsyncTask {
    final Podcast4247 podcast;

    public CacheRefreshTask2(Podcast4247 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;

        // With no playlist or no cache service, the task returns false and onPostExecute leaves
        // the list alone.
        if (podcast.playlist == null || podcast.cacheService == null) {
            return new Boolean(changed);
        }

        // Storage is checked once per run, so every item is judged against the same snapshot.
        final boolean offline = StorageUtils.isExternalStorageAvailable();
        final boolean bgDownloads = StorageUtils.isExternalStorageWritable();
        boolean inPlaylist;
        boolean isCurrent;
        AudioItem currentItem;
        String url;
        CacheItem item;
        CacheState status;
        int i;
        // Without an audio service, only the availability check runs; no download starts and no
        // play state changes.
        if (podcast.audioService == null) {
            int playlistSize = podcast.playlist.size();
            for (i = 0; i < playlistSize; i++) {
                // On cancellation the loop stops early, but the work already done stays in the
                // cache service.
                if (isCancelled())
                    break;
                AudioItem audioItem = podcast.playlist.getItem(i);
                if (audioItem != null) {
                    url = audioItem.getUri();
                    if (podcast.cacheService.isReady(url)) {
                        item = podcast.cacheService.getItem(url);
                        if (item.isAvailable()) {
                            // An available entry stays available only while storage is readable,
                            // for URLs whose file is on storage.
                            boolean cacheOnly = offline
                                    && podcast.isDownloaded(url);
                            if (!cacheOnly) {
                                podcast.cacheService.setAvailable(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            // When the service holds a different playlist, inPlaylist is false, and every check of
            // the current item below also requires inPlaylist, so no item counts as current.
            inPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            currentItem = inPlaylist ? podcast.audioService.getCurrentItem()
                    : AudioItem.empty();
            int playlistSize = podcast.playlist.size();
            for (i = 0; i < playlistSize; i++) {
                if (isCancelled())
                    break;
                AudioItem audioItem = podcast.playlist.getItem(i);
                if (audioItem != null) {
                    url = audioItem.getUri();
                    isCurrent = audioItem.isSameItem(currentItem);
                    if (podcast.cacheService.isReady(url)) {
                        item = podcast.cacheService.getItem(url);
                        if (item.isAvailable()) {
                            boolean cacheOnly = offline
                                    && podcast.isDownloaded(url);
                            if (!cacheOnly) {
                                podcast.cacheService.setAvailable(url, false);
                                changed = true;
                            }
                        }
                        status = item.getState();
                        // A queued item starts a download only when storage is writable,
                        // the item is downloadable and it has no local source.
                        if (bgDownloads && status == CacheState.QUEUED) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getType().isLocal()) {
                                    podcast.cacheService.download(url, false,
                                            false);
                                }
                            }
                        } else if (status == CacheState.PLAYING
                                || status == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry that is not the service's current track
                            // in this playlist is reset to STOPPED.
                            if (!inPlaylist || !isCurrent) {
                                podcast.cacheService.setStatus(url,
                                        CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs even when the cache entry is not ready, and it sets changed on
                    // every run while the current track plays or is paused. The list is therefore
                    // refreshed on each such run.
                    if (inPlaylist && isCurrent) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.cacheService.setStatus(url,
                                        CacheState.STREAMING);
                                changed = true;
                            } else {
                                podcast.cacheService.setStatus(url,
                                        CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.cacheService.setStatus(url,
                                    CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    /**
     * Nothing is undone here: changes already written to the cache service stay, and the list is
     * not refreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // No refresh happens when the run was cancelled or nothing changed.
        if (isCancelled() || !changed.booleanValue())
            return;
        // The cast requires the list adapter to be a BaseAdapter; any other adapter throws
        // ClassCastException.
        BaseAdapter baseadapter = (BaseAdapter) podcast.getListAdapter();
        if (baseadapter != null) {
            baseadapter.notifyDataSetChanged();
        }
    }
}
