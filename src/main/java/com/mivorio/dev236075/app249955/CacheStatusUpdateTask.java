/*
 * Background task that brings the cache states of a podcast's playlist items in line with storage
 * and with the player, then refreshes the list only if something changed. doInBackground walks the
 * playlist once and stops early on cancellation. onPostExecute then reads its Boolean result on
 * the UI thread and notifies the list adapter. The playlist, cache service, player and adapter are
 * all read through the shared podcast reference. With no playlist or no cache service, nothing is
 * written and false is returned.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusUpdateTask extends AsyncTask
{
  final Podcast4365 podcast;

  public CacheStatusUpdateTask(Podcast4365 paramPodcast)
  {
    super();
    this.podcast = paramPodcast;
  }

  // Brings the cache states of the playlist items in line with the files and the player; returns whether anything changed.
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean bool1 = false;
    
    if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null)) {
      boolean bool2 = StorageUtils.isExternalStorageAvailable();
      boolean bool3 = StorageUtils.isExternalStorageWritable();
      
      if (this.podcast.audioService != null) {
        // Without the same playlist, AudioItem.empty() is compared instead; bool4 being false
        // already keeps the live-status writes below from running.
        boolean bool4 = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
        AudioItem localAudioItem1 = null;
        
        if (bool4) {
          localAudioItem1 = this.podcast.audioService.getCurrentItem();
        } else {
          localAudioItem1 = AudioItem.empty();
        }
        
        int i = 0;
        int j = this.podcast.playlist.size();
        
        // i is incremented inside getItem's argument, so a null item still advances the loop.
        while ((i < j) && (isCancelled() != true)) {
          AudioItem localAudioItem2 = this.podcast.playlist.getItem(i++);
          
          if (localAudioItem2 != null) {
            String str1 = localAudioItem2.getUri();
            boolean bool5 = localAudioItem2.isSameItem(localAudioItem1);
            
            if (this.podcast.audioCacheService.isReady(str1)) {
              CacheItem localCacheItem = this.podcast.audioCacheService.getItem(str1);
              if (localCacheItem.isAvailable()) {
                // An item marked available is marked unavailable when external storage is missing
                // or its cached file is gone. For example, an item cached before the storage was
                // removed flips to unavailable.
                if ((!bool2) || (!this.podcast.isCachedFileAvailable(str1))) {
                  this.podcast.audioCacheService.setAvailable(str1, false);
                  bool1 = true;
                }
              }
              CacheState localCacheState = localCacheItem.getState();
              
              // With writable storage, queued downloadable items that are not available
              // are downloaded. This does not set the changed flag.
              if ((bool3) && (localCacheState == CacheState.QUEUED)) {
                if ((localAudioItem2.isDownloadable()) && (!localAudioItem2.getType().isLocal())) {
                  this.podcast.audioCacheService.download(localAudioItem2.getUri(), false, false);
                }
              } else if ((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) {
                // A PLAYING or STREAMING mark stays only on the player's current item of this same
                // playlist; any other item is reset to STOPPED.
                if ((!bool4) || (!bool5)) {
                  this.podcast.audioCacheService.setStatus(str1, CacheState.STOPPED);
                  bool1 = true;
                }
              }
            }
            // The player's current item gets its live status even when its cache entry is not
            // ready; a player that is neither playing nor paused leaves it unchanged.
            if ((bool4) && (bool5)) {
              if (this.podcast.audioService.isPlaying()) {
                if (this.podcast.audioService.isStreaming()) {
                  this.podcast.audioCacheService.setStatus(str1, CacheState.STREAMING);
                  bool1 = true;
                } else {
                  this.podcast.audioCacheService.setStatus(str1, CacheState.PLAYING);
                  bool1 = true;
                }
              } else if (this.podcast.audioService.isPaused()) {
                this.podcast.audioCacheService.setStatus(str1, CacheState.PAUSED);
                bool1 = true;
              }
            }
          }
        }
      }
      else {
        // Without a bound player, only availability is checked, and play statuses are left as they
        // are.
        int i = 0;
        int j = this.podcast.playlist.size();
        
        while ((i < j) && (isCancelled() != true)) {
          AudioItem localAudioItem = this.podcast.playlist.getItem(i++);
          if (localAudioItem != null) {
            String str2 = localAudioItem.getUri();
            if (this.podcast.audioCacheService.isReady(str2)) {
              CacheItem localCacheItem = this.podcast.audioCacheService.getItem(str2);
              if ((localCacheItem.isAvailable()) && 
                ((!bool2) || (!this.podcast.isCachedFileAvailable(str2)))) {
                this.podcast.audioCacheService.setAvailable(str2, false);
                bool1 = true;
              }
            }
          }
        }
      }
    }
    // Boxed, so that onPostExecute can cast and unbox it.
    return new Boolean(bool1);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // A cancelled task never refreshes the list, even when changes were already written.
    if ((isCancelled() != true) && (localBoolean.booleanValue())) {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.podcast.getListAdapter();
      if (localBaseAdapter != null) {
        localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}
