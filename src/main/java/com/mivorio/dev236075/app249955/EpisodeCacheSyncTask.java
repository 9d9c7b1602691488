/*
 * Background pass that brings the episode screen's cache entries in line with storage and the
 * audio service. For each item with a ready entry it may clear the availability flag, restart a
 * queued download or reset a leftover playing or streaming state. When the service holds this
 * playlist, the active item then takes the live player state. The returned flag tells
 * onPostExecute whether to redraw the list.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class EpisodeCacheSyncTask extends AsyncTask {
    final Podcast4367 podcast;

    public EpisodeCacheSyncTask(Podcast4367 episodes) {
        super();
        podcast = episodes;
    }

    protected final Object doInBackground(Object params[]) {

        boolean dataChanged = false;
        // Without a playlist or cache service the task reports no change, and onPostExecute then
        // does nothing.
        if (podcast.playlist == null || podcast.audioCacheService == null) return Boolean.valueOf(dataChanged);

        boolean playlistServiceBound = podcast.mAudioService != null;
        boolean cacheLimited = StorageUtils.isExternalStorageAvailable();
        boolean queueAfterCompletion = StorageUtils.isExternalStorageWritable();

        if (playlistServiceBound) {
            boolean holdingPlaylist = podcast.playlist.isSamePlaylist(podcast.mAudioService.getPlaylist());
            // If the service holds another playlist, the empty item stands in for the active
            // track.
            AudioItem activeTrack = holdingPlaylist ? podcast.mAudioService.getCurrentItem() : AudioItem.empty();

            int count = podcast.playlist.size();
            for (int i = 0; i < count; i++) {
                // On cancellation the loop stops at the next item and still returns the changes it
                // has already made.
                if (isCancelled()) break;

                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    String uri = item.getUri();
                    boolean activeItem = item.isSameItem(activeTrack);

                    if (podcast.audioCacheService.isReady(uri)) {
                        // clear the availability flag unless the cached entry is still in use
                        CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
                        if (cacheItem.isAvailable()) {
                            // When cacheLimited is false the flag is always cleared. When it is
                            // true, entries that isTrackCached reports stay flagged.
                            if (!cacheLimited || !podcast.isTrackCached(uri)) {
                                podcast.audioCacheService.setAvailable(uri, false);
                                dataChanged = true;
                            }
                        }
                        // restart queued downloads; reset stale playing states
                        CacheState status = cacheItem.getState();
                        // Restarting a queued download needs writable external storage and a
                        // downloadable, non-local item; it leaves dataChanged alone.
                        if (queueAfterCompletion && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                podcast.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // Example: the service is on this playlist at item 2 while item 5 is
                            // still marked streaming; item 5 is not active, so it becomes stopped.
                            if (!holdingPlaylist || !activeItem) {
                                podcast.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                    }

                    // Runs whether or not the entry was ready. Playing writes streaming or
                    // playing, paused writes paused, and any other state writes nothing.
                    if (holdingPlaylist && activeItem) {
                        if (podcast.mAudioService.isPlaying()) {
                            if (podcast.mAudioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(uri, CacheState.STREAMING);
                            } else {
                                podcast.audioCacheService.setStatus(uri, CacheState.PLAYING);
                            }
                            dataChanged = true;
                        } else if (podcast.mAudioService.isPaused()) {
                            podcast.audioCacheService.setStatus(uri, CacheState.PAUSED);
                            dataChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service only the availability flags are reconciled, since no active
            // track is known.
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
        // Runs on the main thread; a cancelled task or a run with no changes skips
        // notifyDataSetChanged.
        if (isCancelled() || !dataChanged) return;

        BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }
}
