/*
 * Reconciles the cache entries of the owning screen's playlist with storage and with the audio
 * service, off the UI thread, then refreshes the list on the UI thread if anything changed.
 * doInBackground reads the podcast's playlist, audioCacheService and audioService fields and
 * writes availability and play states through the cache service. Its Boolean result tells
 * onPostExecute whether the adapter must redraw. When no audio service is bound, only availability
 * is checked.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    final Podcast4364 podcast;
    
    public CacheRefreshTask3(Podcast4364 outer) {
        podcast = outer;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Set whenever a cache entry's availability or state is written; starting a download does
        // not set it.
        boolean updatesDone = false;
        // Without both a playlist and a cache service nothing is checked and the result is false.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Sync the cache states with storage and the playing item
            boolean enabled = StorageUtils.isExternalStorageAvailable();
            // enabled gates the file availability check; writable gates starting queued downloads.
            boolean writable = StorageUtils.isExternalStorageWritable();
            if (podcast.audioService != null) {
                // When the lists differ, isCurrent is only ever used together with sameList, so
                // the placeholder item can never mark an entry as the playing one.
                boolean sameList = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem current = null;
                if (sameList) {
                    current = podcast.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                final int count = podcast.playlist.size();
                // isCancelled is tested before each item, so a cancel stops the walk between
                // items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        final String itemId = item.getUri();
                        final boolean isCurrent = item.isSameItem(current);
                        CacheItem cacheItem = null;
                        CacheState status = null;
                        // Only entries the cache service reports ready are checked for
                        // availability and leftover states; the play-state update below runs for
                        // ready and not-ready items alike.
                        if (podcast.audioCacheService.isReady(itemId)) {
                            cacheItem = podcast.audioCacheService.getItem(itemId);
                            if (cacheItem.isAvailable()) {
                                // A downloaded file is marked unavailable when storage is missing
                                // or its file is missing from the cache.
                                if (!enabled || !podcast.isCachedFileAvailable(itemId)) {
                                    podcast.audioCacheService.setAvailable(itemId, false);
                                    updatesDone = true;
                                }
                            }
                            
                            status = cacheItem.getState();
                            // A QUEUED entry starts downloading only when storage is writable and
                            // the item is downloadable and not local.
                            if (writable && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLocal()) {
                                    podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                // A PLAYING or STREAMING state left on an item the service is not
                                // playing is reset. Example: index 2 still marked PLAYING while
                                // the service is on index 3 of the same list gives index 2
                                // STOPPED.
                                if (!sameList || !isCurrent) {
                                    podcast.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    updatesDone = true;
                                }
                            }
                        }
                        // The service's current item mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused; if neither, its state is left as it
                        // was.
                        if (sameList && isCurrent) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                    updatesDone = true;
                                } else {
                                    podcast.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                    updatesDone = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                updatesDone = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service is bound, so only availability is reconciled and play states
                // are not touched.
                final int count = podcast.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        final String itemId = item.getUri();
                        CacheItem cacheItem = null;
                        if (podcast.audioCacheService.isReady(itemId)) {
                            cacheItem = podcast.audioCacheService.getItem(itemId);
                            if (cacheItem.isAvailable()) {
                                if (!enabled || !podcast.isCachedFileAvailable(itemId)) {
                                    podcast.audioCacheService.setAvailable(itemId, false);
                                    updatesDone = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Always a Boolean, which onPostExecute relies on when it casts the result.
        return new Boolean(updatesDone);
    }
    
    @Override
    protected void onCancelled() {
        
    }
    
    @Override
    protected void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        if (!isCancelled()) {
            if (changed) {
                // The list adapter is cast to BaseAdapter; the redraw happens only when the task
                // was not cancelled and something changed.
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
}
