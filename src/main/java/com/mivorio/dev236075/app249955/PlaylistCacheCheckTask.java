package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that checks the file cache and updates playback state for the files.
 */
final class PlaylistCacheCheckTask extends AsyncTask
{
	/**
	 * Activity whose playlist, cache and audio services and list adapter this task reads and
	 * updates.
	 */
	final Podcast4375 playlist;
	
	public PlaylistCacheCheckTask(Podcast4375 playlist)
	{
		this.playlist = playlist;
	}
	
	@Override
	protected void onCancelled()
	{
		// Do nothing on cancellation
	}

	/**
	 * Runs off the UI thread. Returns Boolean true when any cache flag or status changed, so the
	 * list is refreshed once at the end. With no playlist or no cache service it does nothing and
	 * returns false.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		boolean forceUpdate = false;

		if (playlist.playlist != null && playlist.audioCacheService != null)
		{
			// Both settings are read once per run; a change mid-loop only applies on the next run.
			boolean connected = StorageUtils.isExternalStorageAvailable();
			boolean autoDownload = StorageUtils.isExternalStorageWritable();
			
			// If we have a valid audio service, we can update the 
			// playback state as well as track availability
			if (playlist.audioService != null)
			{
				// Get the current playlist and track to determine which item is active
				boolean isCurrentPlaylist = playlist.playlist.matches(playlist.audioService.getPlaylist());
				// With the service on another playlist, an empty item stands in so nothing here
				// counts as current.
				AudioItem currentItem = isCurrentPlaylist ? playlist.audioService.getCurrentItem() : AudioItem.empty();

				// Loop through all items and clean up 
				int count = playlist.playlist.size();
				// isCancelled is checked before each item so a cancel stops the scan early.
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = playlist.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						
						// Check if the item is active
						boolean isCurrentItem = item.isSameItem(currentItem);
						
						// If the item is ready for use, check whether it is available
						if (playlist.audioCacheService.isReady(id))
						{
							CacheItem cacheItem = playlist.audioCacheService.getItem(id);
							
							// Check whether the item should be available
							if (cacheItem.isAvailable())
							{
								// Available only while storage is readable and the cached file exists;
								// otherwise the flag is cleared.
								boolean available = connected && playlist.isCachedFileAvailable(id);
								
								// The item is no longer available, update cache
								if (!available)
								{
									playlist.audioCacheService.setAvailable(id, false);
									forceUpdate = true;
								}
							}
							
							// Handle items that are marked as queued to be downloaded.
							CacheState state = cacheItem.getState();
							// Queued items are handled only with writable storage. Playing or
							// streaming marks on items the service is not on become stopped.
							if (autoDownload && state == CacheState.QUEUED)
							{
								// Items that are not downloadable or already complete stay queued
								// without a download.
								if (!item.isDownloadable() || item.getType().isLocal())
								{
									// Do not download items without download info, or that are already complete
								}
								else
								{
									playlist.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// Update the state for the given item if it is not current
								if (!isCurrentPlaylist || !isCurrentItem)
								{
									// Set item to stopped
									playlist.audioCacheService.setStatus(id, CacheState.STOPPED);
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
							if (playlist.audioService.isPlaying())
							{
								// Set to playing or streaming
								if (playlist.audioService.isStreaming()) {
									// The current item mirrors the service: streaming, playing or
									// paused. A stopped service leaves the cached status
									// untouched.
									playlist.audioCacheService.setStatus(id, CacheState.STREAMING);
									forceUpdate = true;
								}
								else {
									playlist.audioCacheService.setStatus(id, CacheState.PLAYING);
									forceUpdate = true;
								}
							}
							else if (playlist.audioService.isPaused())
							{
								// Set to paused
								playlist.audioCacheService.setStatus(id, CacheState.PAUSED);
								forceUpdate = true;
							}
						}
					}
				}
			}
			else {
				// Cannot update playback, so update availability only
				int count = playlist.playlist.size();
				// Without the audio service only availability is updated; playback statuses keep
				// their cached values.
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = playlist.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();
						
						// If the item is ready for use, check whether it is available
						if (playlist.audioCacheService.isReady(id))
						{
							CacheItem cacheItem = playlist.audioCacheService.getItem(id);
							
							// Check whether the item should be available
							if (cacheItem.isAvailable())
							{
								boolean available = connected && playlist.isCachedFileAvailable(id);
								
								// The item is no longer available, update cache
								if (!available)
								{
									playlist.audioCacheService.setAvailable(id, false);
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
		// A cancelled run skips the refresh even though earlier cache writes remain.
		Boolean force = (Boolean) result;
		
		// Update the activity
		if (!isCancelled() && force)
		{
			BaseAdapter adapter = (BaseAdapter) playlist.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
