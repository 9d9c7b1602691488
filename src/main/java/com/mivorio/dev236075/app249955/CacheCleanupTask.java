package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that updates cache availability and playback state for the playlist items.
 */
final class CacheCleanupTask extends AsyncTask {

	/**
	 * Activity whose playlist, cache service, audio service and list adapter this task reads and
	 * updates.
	 */
	final Podcast4374 playlistActivity;
	
	public CacheCleanupTask(Podcast4374 playlistActivity)
	{
		this.playlistActivity = playlistActivity;
	}
	
	@Override
	protected void onCancelled()
	{
		// Do nothing on cancellation
	}

	/**
	 * Runs off the UI thread. Returns Boolean true when any availability flag or status was
	 * changed, so onPostExecute refreshes the list once rather than per item. With no playlist or
	 * no cache service it does nothing and returns false.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		boolean forceUpdate = false;

		if (playlistActivity.playlist != null && playlistActivity.cacheService != null)
		{
			// Storage state is read once per pass, so a change during the loop only counts on the
			// next run.
			boolean connected = StorageUtils.isExternalStorageAvailable();
			boolean autoDownload = StorageUtils.isExternalStorageWritable();
			
			// If we have a valid audio service, we can update the 
			// playback state as well as track availability
			if (playlistActivity.audioService != null)
			{
				// Get the current playlist and track to determine which item is active
				boolean isCurrentPlaylist = playlistActivity.playlist.matches(playlistActivity.audioService.getPlaylist());
				// When the service is on another playlist, an empty item stands in so no entry
				// here matches as current.
				AudioItem currentItem = isCurrentPlaylist ? playlistActivity.audioService.getCurrentItem() : AudioItem.empty();

				// Loop through all items and clean up 
				int count = playlistActivity.playlist.size();
				// Checking isCancelled on each step lets a cancel stop the scan between items.
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = playlistActivity.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						
						// Check if the item is active
						boolean isCurrentItem = item.isSameItem(currentItem);
						
						// If the item is ready for use, check whether it is available
						if (playlistActivity.cacheService.isReady(id))
						{
							CacheItem cacheItem = playlistActivity.cacheService.getItem(id);
							
							// Check whether the item should be available
							if (cacheItem.isAvailable())
							{
								// An available item stays available only while storage is readable and while
								// its file is in the cache; otherwise the flag is
								// cleared.
								boolean available = connected && playlistActivity.hasCachedFile(id);
								
								// The item is no longer available, update cache
								if (!available)
								{
									playlistActivity.cacheService.setAvailable(id, false);
									forceUpdate = true;
								}
							}
							
							// Handle items that are marked as queued to be downloaded.
							CacheState state = cacheItem.getState();
							// Queued items are acted on only with writable storage. Playing or
							// streaming marks on items the service is not on are reset to stopped.
							if (autoDownload && state == CacheState.QUEUED)
							{
								// A queued item is left queued when it is not downloadable or its
								// download is already complete.
								if (!item.isDownloadable() || item.getType().isLocal())
								{
									// Do not download items without download info, or that are already complete
								}
								else
								{
									playlistActivity.cacheService.download(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// Update the state for the given item if it is not current
								if (!isCurrentPlaylist || !isCurrentItem)
								{
									// Set item to stopped
									playlistActivity.cacheService.setStatus(id, CacheState.STOPPED);
									forceUpdate = true;
								}
							}
						}						
						
						// No more handling if the current playlist doesn't match
						if (!isCurrentPlaylist)
							continue;
						
						// Handle value for current item if it was found
						if (isCurrentItem)
						{
							// Handle active item in playlist
							if (playlistActivity.audioService.isPlaying())
							{
								// Set to playing or streaming
								if (playlistActivity.audioService.isStreaming()) {
									// The current item's status follows the service: streaming,
									// playing or paused. When the service is stopped, the cached
									// status is left as it is.
									playlistActivity.cacheService.setStatus(id, CacheState.STREAMING);
									forceUpdate = true;
								}
								else {
									playlistActivity.cacheService.setStatus(id, CacheState.PLAYING);
									forceUpdate = true;
								}
							}
							else if (playlistActivity.audioService.isPaused())
							{
								// Set to paused
								playlistActivity.cacheService.setStatus(id, CacheState.PAUSED);
								forceUpdate = true;
							}
						}
					}
				}
			}
			else {
				// Cannot update playback, so update availability only
				int count = playlistActivity.playlist.size();
				// Without the audio service only availability is checked; playback statuses stay
				// as cached.
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = playlistActivity.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						
						// If the item is ready for use, check whether it is available
						if (playlistActivity.cacheService.isReady(id))
						{
							CacheItem cacheItem = playlistActivity.cacheService.getItem(id);
							
							// Check whether the item should be available
							if (cacheItem.isAvailable())
							{
								boolean available = connected && playlistActivity.hasCachedFile(id);
								
								// The item is no longer available, update cache
								if (!available)
								{
									playlistActivity.cacheService.setAvailable(id, false);
									forceUpdate = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(forceUpdate);
	}

	@Override
	protected void onPostExecute(Object result) {
		// A cancelled run never refreshes the list, even if some changes were already written to
		// the cache.
		Boolean force = (Boolean) result;
		
		// Update the activity
		if (!isCancelled() && force)
		{
			BaseAdapter adapter = (BaseAdapter) playlistActivity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
