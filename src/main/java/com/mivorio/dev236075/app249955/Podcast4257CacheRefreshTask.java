/*
 * Background task that brings the audio cache's entries for every playlist item in line with
 * storage and the player. Available entries are marked unavailable when storage is missing or
 * isFileCached rejects them. Queued entries are downloaded while storage is writable. PLAYING or
 * STREAMING marks on entries other than the player's current item become STOPPED, and the current
 * item gets PLAYING, STREAMING or PAUSED. doInBackground returns whether anything changed, and
 * onPostExecute then redraws the list unless the task was cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: the params are ignored and the result is a boxed Boolean that onPostExecute casts
 * back.
 */
final class Podcast4257CacheRefreshTask extends AsyncTask {
   final Podcast4257 podcast;

   public Podcast4257CacheRefreshTask(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   /**
    * Left empty; under AsyncTask rules a cancelled task gets onCancelled instead of onPostExecute,
    * so no list refresh follows a cancel.
    */
   @Override
   protected final void onCancelled() {
   }

   // Brings the cache entries of the playlist in line with the files and the player state
   @Override
   protected final Object doInBackground(Object ... params) {
      boolean changed;
      // With no playlist or no cache service, the task reports no change.
      if(this.podcast.playlist != null && this.podcast.audioCacheService != null) {
         // Both storage checks run once per execution, so a storage change during the loop is only
         // seen by the next run.
         boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
         boolean downloadAllowed = StorageUtils.isExternalStorageWritable();
         // With no audio service, only the availability pass in the else branch runs and no
         // player-based status is written.
         if(this.podcast.audioService != null) {
            boolean samePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
            AudioItem currentItem;
            // On a different playlist the current item is AudioItem.empty(), and samePlaylist is
            // false, so the player-state block below is skipped for every item.
            if(samePlaylist) {
               currentItem = this.podcast.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.podcast.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel stops the loop between items
            // and keeps the changes already made.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrent = item.isSameItem(currentItem);
                  // Only entries the cache reports ready get the storage and queue checks.
                  if(this.podcast.audioCacheService.isReady(url)) {
                     CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
                     // The cached flag is cleared when storage is unavailable or isFileCached
                     // rejects the URL.
                     if(cacheItem.isAvailable() && !(storageAvailable && this.podcast.isFileCached(url))) {
                        this.podcast.audioCacheService.setAvailable(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A queued entry is downloaded only while storage is writable and the item is
                     // downloadable and not of a local type; otherwise it falls through to the
                     // PLAYING or STREAMING check, which it fails.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getType().isLocal()) {
                           this.podcast.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.podcast.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs even when the cache does not report the item ready. While the player
                  // plays or is paused, this sets changed on every run, so the list is redrawn
                  // each time.
                  if(samePlaylist && isCurrent) {
                     if(this.podcast.audioService.isPlaying()) {
                        if(this.podcast.audioService.isStreaming()) {
                           this.podcast.audioCacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.podcast.audioCacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.podcast.audioService.isPaused()) {
                        this.podcast.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // The same availability pass as above, without any status changes.
            int count = this.podcast.playlist.size();
            changed = false;
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  if(this.podcast.audioCacheService.isReady(url) && this.podcast.audioCacheService.getItem(url).isAvailable() && !(storageAvailable && this.podcast.isFileCached(url))) {
                     this.podcast.audioCacheService.setAvailable(url, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // Boxed for the Object-typed AsyncTask result.
      Boolean result = new Boolean(changed);
      return result;
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      boolean cancelled = this.isCancelled();
      // Needs both conditions; notifyDataSetChanged makes the list re-bind its rows, and a null
      // adapter is skipped.
      if(!cancelled && changed) {
         BaseAdapter listAdapter = (BaseAdapter)this.podcast.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
