/*
 * Reconciles the cache state of each item with live playback on a background thread, then redraws
 * the list if anything changed. doInBackground walks the Podcast4363 playlist: it clears
 * availability marks, starts queued downloads, resets stale PLAYING or STREAMING items to STOPPED
 * and stamps the current item with PLAYING, STREAMING or PAUSED from the audio service. It returns
 * whether any write happened. Without an audio service only the availability pass runs, and
 * without a playlist or cache service nothing runs. onPostExecute calls notifyDataSetChanged
 * unless the task was cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask3 extends AsyncTask {
    final Podcast4363 podcast;

    public CacheStatusTask3(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] inputs) {
        boolean changed;
        if (podcast.playlist != null && podcast.cacheService != null) {
            // Both storage checks are read once per run, not once per item.
            boolean isStorageLow = StorageUtils.isExternalStorageAvailable();
            boolean isOffline = StorageUtils.isExternalStorageWritable();
            if (podcast.audioService != null) {
                // isPlaying only means the service holds this same playlist; whether audio is
                // actually sounding is checked later through audioService.isPlaying().
                boolean isPlaying = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem currentItem;
                if (isPlaying) {
                    currentItem = podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = podcast.playlist.size();
                changed = false;
                // isCancelled() is checked before each item, so a cancel stops the walk midway,
                // and writes already made stay in the cache service.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean match = item.isSameItem(currentItem);
                        if (podcast.cacheService.isReady(id)) {
                            CacheItem cacheItem = podcast.cacheService.getItem(id);
                            // Marks are cleared, except on items that are auto-cached while
                            // storage is readable; those stay marked.
                            if (cacheItem.isAvailable() && (!isStorageLow || !Podcast4363.isCachedFileAvailable(podcast, id))) {
                                podcast.cacheService.setAvailable(id, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // With writable storage, queued items with remote media are downloaded;
                            // items with local media stay queued.
                            if (isOffline && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLocal()) {
                                    podcast.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isPlaying || !match)) {
                                podcast.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Mirror the service's playback state onto the current item
                        if (isPlaying && match) {
                            // If the service is neither playing nor paused, the status set earlier
                            // in this pass is left as it is.
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // The same availability rule as the bound branch applies here, with no download or
                // playback-status handling.
                int count = podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (podcast.cacheService.isReady(id) && podcast.cacheService.getItem(id).isAvailable() && (!isStorageLow || !Podcast4363.isCachedFileAvailable(podcast, id))) {
                            podcast.cacheService.setAvailable(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (podcast.playlist != null) {
                AudioCacheService audioCacheService = podcast.cacheService;
            }
            changed = false;
        }
        // changed is true when at least one status or availability write was made during this run.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean itemsChanged = ((Boolean) result).booleanValue();
        // A cancelled run skips the redraw even if it already wrote changes.
        if (!isCancelled() && itemsChanged) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
