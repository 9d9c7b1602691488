/*
 * Reconciles the audio cache with the screen's playlist on a background thread and reports whether
 * any cache entry changed, so the list is redrawn only then. Each pass walks the playlist,
 * stopping early once cancelled, and marks entries whose file is gone as unavailable. With an
 * audio service bound it also starts downloads for queued entries, resets playing or streaming
 * entries that are no longer current to STOPPED, and writes the live state of the current item.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask2 extends AsyncTask {

   public CacheStatusTask2(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // Without a playlist or a cache service there is nothing to check and the result is false.
      if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
         boolean mounted = StorageUtils.isExternalStorageAvailable();
         boolean writable = StorageUtils.isExternalStorageWritable();
         if (this.podcast.audioService != null) {
            boolean isCurrentPlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
            // When the service plays another playlist, isCurrentPlaylist is false, and that alone
            // keeps every entry from being treated as current below.
            AudioItem currentItem = isCurrentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.podcast.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
               AudioItem audioItem = this.podcast.playlist.getItem(i);
               if (audioItem != null) {
                  String url = audioItem.getUri();
                  boolean isCurrentItem = audioItem.isSameItem(currentItem);
                  // getItem is only called for URLs the cache reports as ready.
                  if (this.podcast.audioCacheService.isReady(url)) {
                     CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
                     // an available entry is dropped unless storage is mounted and the file is still there
                     if (cacheItem.isAvailable() && !(mounted && this.podcast.isFileCached(url))) {
                        this.podcast.audioCacheService.setAvailable(url, false);
                        changed = true;
                     }
                     CacheState state = cacheItem.getState();
                     // Queued entries are downloaded only on writable storage and only for
                     // downloadable, non-local items; without writable storage a queued entry
                     // falls to the next check, which leaves it alone since it is neither playing
                     // nor streaming.
                     if (writable && state == CacheState.QUEUED) {
                        if (audioItem.isDownloadable() && !audioItem.getType().isLocal()) {
                           this.podcast.audioCacheService.download(audioItem.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                        this.podcast.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }
                  // The current item's status is rewritten on every pass while playing or paused,
                  // and changed is set even if the state was already the same, so the list is
                  // redrawn each time; stopped playback leaves the entry untouched.
                  if (isCurrentPlaylist && isCurrentItem) {
                     if (this.podcast.audioService.isPlaying()) {
                        if (this.podcast.audioService.isStreaming()) {
                           this.podcast.audioCacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.podcast.audioCacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.podcast.audioService.isPaused()) {
                        this.podcast.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service, only the availability check runs.
            int count = this.podcast.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
               AudioItem audioItem = this.podcast.playlist.getItem(i);
               if (audioItem != null) {
                  String url = audioItem.getUri();
                  if (this.podcast.audioCacheService.isReady(url) && this.podcast.audioCacheService.getItem(url).isAvailable()
                        && !(mounted && this.podcast.isFileCached(url))) {
                     this.podcast.audioCacheService.setAvailable(url, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // A cancelled task leaves the list as it is even when entries changed.
      if (!this.isCancelled()) {
         boolean hasChanges = changed.booleanValue();
         if (hasChanges) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }

   final Podcast4245 podcast;
}
