/*
 * Runs in the background to bring the cache entries for Podcast4258's playlist in line with
 * storage state and the audio service. For each playlist item it can mark a cache entry
 * unavailable, restart a queued download, reset a stale playing or streaming state to STOPPED, or
 * set the state of the item now being played. It reads the podcast's playlist and services without
 * locking. It returns whether anything changed, and on the UI thread the list adapter is notified
 * only in that case.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{
    final Podcast4258 podcast;
    public CacheSyncTask3(Podcast4258 podcast4258)
    {
        podcast = podcast4258;
    }

    /**
     * Returns Boolean.FALSE when the playlist or the cache service is null, because no pass is
     * made.
     */
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        changed = false;
    	if (podcast.playlist != null && podcast.audioCacheService!=null)
    	{
    		Playlist playlist = podcast.playlist;
            // Storage state is read once per pass, so every item is judged against the same answer.
            boolean isNetworkConnected = StorageUtils.isExternalStorageAvailable();
            // For the queued-item rule, hasCellularConnection holds the result of
            // isExternalStorageWritable and not any network state.
            boolean hasCellularConnection = StorageUtils.isExternalStorageWritable();
            
    		// With a bound audio service the full pass runs. Without one only the availability
    		// cleanup runs, since the played item cannot be known.
    		if (podcast.audioService!=null)
    		{
                boolean isPlaylistActive = playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem playedItem = null;
                // When the service plays some other playlist, playedItem is AudioItem.empty(), so
                // no item here should match it.
                if (isPlaylistActive)
                    playedItem = podcast.audioService.getCurrentItem();
                else
                    playedItem = AudioItem.empty();
	    		
	            // The loop checks isCancelled before each item, so a cancelled task stops partway
	            // and returns whatever changed so far.
	            for (int i = 0, count=playlist.size();!isCancelled() && i<count; i++)
	            {
	        		AudioItem item = playlist.getItem(i);
	        		if (item==null)
	        			continue;
	
	        		String name = item.getUri();
                    // isPlayed feeds both the reset rule and the status fix below.
                    boolean isPlayed = item.isSameItem(playedItem);
	        		
	        		// remove unprotected cache entries
	        		if (podcast.audioCacheService.isReady(name))
	        		{
                        CacheItem cacheItem = podcast.audioCacheService.getItem(name);
	                    // Only entries that are currently available can be marked unavailable, so
	                    // changed is set only on a real change.
	                    if (cacheItem.isAvailable())
	                    {
	                        // Protection applies only while storage is readable. Otherwise every
	                        // temporary entry is cleared.
	                        boolean isProtected = isNetworkConnected && podcast.isFileCached(name);
	                        if (!isProtected)
	                        {	                        
	                            podcast.audioCacheService.setAvailable(name, false);
	                            changed = true;
	                        }
	                    }
	        			
	                    // The state is read from the same cacheItem fetched above, before
	                    // setAvailable ran.
	                    CacheState state = cacheItem.getState();
	            		// queue item if queued and needed
	            		boolean lookupQueuedItem = (hasCellularConnection && state == CacheState.QUEUED);
	            		// Queued items are restarted only with writable storage, and only when
	            		// they are cacheable and not local.
	            		if (lookupQueuedItem)
	            		{            			
	                       	 // restart download task
	                        if (item.isDownloadable() && !item.getType().isLocal())
	                        {
	                        	podcast.audioCacheService.download(item.getUri(), false, false);
	                        }
	            		}
	            		// reset item state if no longer playing or streaming
	            		else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
	                            && (!isPlaylistActive || !isPlayed)
	                            )
	            		{
	                             // For example, an entry left at PLAYING for track 4 while the
	                             // service now plays track 2 of this playlist is set to STOPPED
	                             // here.
	                             podcast.audioCacheService.setStatus(name, CacheState.STOPPED);
	                             changed = true;
	            		}
	        		}
	
	        		// fix item state to playing if active 
	        		if (isPlaylistActive && isPlayed)
	        		{
	                    // This runs whether or not the entry was ready in the cache. A played item
	                    // that is neither playing nor paused keeps its status.
	                    if (podcast.audioService.isPlaying()) // playing
	                    {	                     		
	                        if (podcast.audioService.isStreaming())
	                        {
	                        	// stream
	                            podcast.audioCacheService.setStatus(name, CacheState.STREAMING);
	                            changed = true;
	                        } else
	                        {
	                        	// play
	                        	podcast.audioCacheService.setStatus(name, CacheState.PLAYING);
	                            changed = true;
	                        }
	                    }
	                    else if (podcast.audioService.isPaused()) // paused
	                    {
	                        podcast.audioCacheService.setStatus(name, CacheState.PAUSED);
	                        changed = true;
	                    }
	        		}
	            }
    		}
    		else
    		{
	    		// just remove unprotected entries because no audio service is bound
	            for (int i = 0, count=playlist.size();!isCancelled() && i<count; i++)
	            {
	        		// This loop repeats only the availability cleanup of the full pass, with the
	        		// same cancellation check and null skip.
	        		AudioItem item = playlist.getItem(i);
	        		
	        		if (item==null)
	        			continue;
	        		
	        		String name = item.getUri();
	        		// remove unprotected cache entries
	        		if (podcast.audioCacheService.isReady(name))
	        		{
	            		if (podcast.audioCacheService.getItem(name).isAvailable())
                        {
		                    boolean isProtected = isNetworkConnected && podcast.isFileCached(name);
		                    if (!isProtected)
		                    {	                        
		                        podcast.audioCacheService.setAvailable(name, false);
		                        changed = true;
		                    }
                        }
	        		}
	            }    			
    		}    		
    	}

    	// The result is boxed so it can pass through the untyped AsyncTask.
    	return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
    	Boolean changed = (Boolean) obj;
        // The adapter is fetched only here, and it may be null when the list has no adapter, so
        // the null check is kept.
        if (!isCancelled() && changed)
        {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
