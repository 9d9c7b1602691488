/*
 * Reconciles the podcast screen's playlist with the audio cache service and, when one is bound,
 * the audio service, on a background thread. The boolean result tells the UI thread whether the
 * list needs redrawing. doInBackground visits each playlist item. It marks available cache entries
 * unavailable when storage is unreadable or Podcast4369.isCachedFilePresent fails, and passes
 * queued remote items back to download while storage is writable. It also rewrites playing,
 * streaming and paused states so only the item the service is on carries them. The podcast's
 * playlist and audioCacheService fields must both be set before execution, or the task returns
 * false without doing anything.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
    final Podcast4369 podcast;

    public CacheSyncTask6(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    protected Object doInBackground(Object[] params) {
        // Set whenever an entry's availability or status is written; it becomes the result and
        // gates the adapter refresh in onPostExecute.
        boolean refresh = false;
        String key;
        CacheItem cacheItem;
        boolean preserve;
        boolean cleanupQueued;
        boolean sameList;
        AudioItem runningItem;
        AudioItem item;
        CacheState state;
        // Without a playlist or a cache service there is nothing to reconcile, so false is
        // returned.
        if(this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            // An available entry is only kept when external storage is readable; if it is not,
            // every available ready entry is marked unavailable.
            preserve = StorageUtils.isExternalStorageAvailable();
            // Queued entries are only handed back to the downloader while storage is writable.
            cleanupQueued = StorageUtils.isExternalStorageWritable();
            int count;
            int index;
            // With the audio service bound, playback states are reconciled too; otherwise only
            // availability is checked.
            if(this.podcast.audioService != null) {
                sameList = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                // runningMatch is only read together with sameList, so what the empty item
                // compares as never decides an outcome.
                runningItem = sameList ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();

                count = this.podcast.playlist.size();

                // The loop checks isCancelled on each step so a cancelled task stops early.
                for(index = 0; index < count && !this.isCancelled(); ++index) {
                    item = this.podcast.playlist.getItem(index);
                    if(item != null) {
                        key = item.getUri();
                        boolean runningMatch = item.isSameItem(runningItem);
                        // Only entries the cache service reports as ready are checked here; the
                        // running-item status below is written whether or not the entry is ready.
                        if(this.podcast.audioCacheService.isReady(key)) {
                            cacheItem = this.podcast.audioCacheService.getItem(key);
                            if(cacheItem.isAvailable()) {
                                boolean keep = false;
                                // Example: an available entry with readable storage and its file
                                // present keeps keep true and nothing changes; with storage
                                // unreadable it is marked unavailable and refresh is set.
                                if(preserve && Podcast4369.isCachedFilePresent(this.podcast, key)) {
                                    keep = true;
                                }

                                if(!keep) {
                                    refresh = true;
                                    this.podcast.audioCacheService.setAvailable(key, false);
                                }
                            }

                            state = cacheItem.getState();
                            // The queued branch and the stop branch are exclusive; a queued entry
                            // is only downloaded when the item is downloadable and its type is not
                            // local.
                            if(cleanupQueued && state == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getType().isLocal()) {
                                    this.podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !runningMatch)) {
                                // A PLAYING or STREAMING status left on an item the service is not
                                // on, whether from another playlist or another item, is reset to
                                // STOPPED.
                                refresh = true;
                                this.podcast.audioCacheService.setStatus(key, CacheState.STOPPED);
                            }
                        }

                        // This runs after the stop step, so the running item ends with the live
                        // service state: STREAMING or PLAYING while playing, PAUSED while paused,
                        // unchanged otherwise.
                        if(sameList && runningMatch) {
                            if(this.podcast.audioService.isPlaying()) {
                                if(this.podcast.audioService.isStreaming()) {
                                    refresh = true;
                                    this.podcast.audioCacheService.setStatus(key, CacheState.STREAMING);
                                } else {
                                    refresh = true;
                                    this.podcast.audioCacheService.setStatus(key, CacheState.PLAYING);
                                }
                            } else if(this.podcast.audioService.isPaused()) {
                                refresh = true;
                                this.podcast.audioCacheService.setStatus(key, CacheState.PAUSED);
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only the availability sweep runs; sameList is reused
                // here as the keep flag.
                count = this.podcast.playlist.size();

                for(index = 0; index < count && !this.isCancelled(); ++index) {
                    item = this.podcast.playlist.getItem(index);
                    if(item != null) {
                        key = item.getUri();
                        if(this.podcast.audioCacheService.isReady(key)) {
                            cacheItem = this.podcast.audioCacheService.getItem(key);
                            if(cacheItem.isAvailable()) {
                                sameList = false;
                                if(preserve && Podcast4369.isCachedFilePresent(this.podcast, key)) {
                                    sameList = true;
                                }

                                if(!sameList) {
                                    refresh = true;
                                    this.podcast.audioCacheService.setAvailable(key, false);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if(this.podcast.playlist != null) {
                AudioCacheService cacheService = this.podcast.audioCacheService;
            }
        }

        return new Boolean(refresh);
    }

    protected void onCancelled() {
    }

    /**
     * Runs on the UI thread; the adapter is notified only when the sweep changed something and the
     * task was not cancelled, which avoids needless redraws.
     */
    protected void onPostExecute(Object result) {
        Boolean refresh = (Boolean)result;
        if(!this.isCancelled() && refresh.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
