/*
 * Background pass that brings the playlist screen's cache entries in line with storage and the
 * audio service. Items with a ready entry may lose the availability flag, get a queued download
 * restarted, or have a leftover playing or streaming state reset to stopped. With the service on
 * this playlist, the active item then takes the live state. The boolean result decides whether
 * onPostExecute redraws the list.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheSyncTask2 extends AsyncTask {
    final Podcast4368 podcast;

    public PodcastCacheSyncTask2(Podcast4368 playlist) {
        super();
        podcast = playlist;
    }

    protected final Object doInBackground(Object params[]) {

        boolean dataChanged = false;
        // Returns false early when the playlist or the cache service is missing, so onPostExecute
        // does nothing.
        if (podcast.playlist == null || podcast.audioCacheService == null) return Boolean.valueOf(dataChanged);

        boolean playlistServiceBound = podcast.audioService != null;
        boolean cacheLimited = StorageUtils.isExternalStorageAvailable();
        boolean queueAfterCompletion = StorageUtils.isExternalStorageWritable();

        if (playlistServiceBound) {
            boolean holdingPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            // If the service holds another playlist, the empty item stands in for the active
            // track, and holdingPlaylist is tested again wherever activeItem is used.
            AudioItem activeTrack = holdingPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();

            int count = podcast.playlist.size();
            for (int i = 0; i < count; i++) {
                // A cancelled task leaves the loop at the next item and still returns the change
                // flag collected so far.
                if (isCancelled()) break;

                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    String uri = item.getUri();
                    boolean activeItem = item.isSameItem(activeTrack);

                    if (podcast.audioCacheService.isReady(uri)) {
                        // clear the availability flag unless the cached entry is still in use
                        CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
                        if (cacheItem.isAvailable()) {
                            // With external storage unavailable, every available flag is cleared.
                            // With it available, entries that isTrackCached reports keep the flag
                            // and do not count as a change.
                            if (!cacheLimited || !podcast.isTrackCached(uri)) {
                                podcast.audioCacheService.setAvailable(uri, false);
                                dataChanged = true;
                            }
                        }
                        // restart queued downloads; reset stale playing states
                        CacheState status = cacheItem.getState();
                        // Restarting a queued download needs writable external storage and a
                        // downloadable, non-local item; it does not set dataChanged.
                        if (queueAfterCompletion && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                podcast.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // Example: the service is on this playlist at item 2 while item 5 is
                            // still marked playing; item 5 is not active, so it becomes stopped.
                            if (!holdingPlaylist || !activeItem) {
                                podcast.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                    }

                    // Runs whether or not the cache entry was ready; a service that is neither
                    // playing nor paused writes nothing.
                    if (holdingPlaylist && activeItem) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(uri, CacheState.STREAMING);
                            } else {
                                podcast.audioCacheService.setStatus(uri, CacheState.PLAYING);
                            }
                            dataChanged = true;
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setStatus(uri, CacheState.PAUSED);
                            dataChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service only the availability flags are checked.
            int count = podcast.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;

                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    String uri = item.getUri();
                    if (podcast.audioCacheService.isReady(uri)) {
                        // clear the availability flag unless the cached entry is still in use
                        CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
                        if (cacheItem.isAvailable()) {
                            if (!cacheLimited || !podcast.isTrackCached(uri)) {
                                podcast.audioCacheService.setAvailable(uri, false);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(dataChanged);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        boolean dataChanged = ((Boolean) result).booleanValue();
        // Cancelled or unchanged runs skip the redraw; notifyDataSetChanged runs here on the main
        // thread.
        if (isCancelled() || !dataChanged) return;

        BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }
}
