package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that lines up cache entry states with the player; it returns true when any entry
 * was written, so the list is redrawn.
 */
final class CacheSyncTask extends AsyncTask<Object, Void, Boolean>
{
	final Podcast4366 podcast;

	public CacheSyncTask(final Podcast4366 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	protected final Boolean doInBackground(final Object[] args)
	{
		boolean listChanged = false;
		// Without a playlist or cache service nothing is checked and false is returned.
		if (podcast.playlist != null && podcast.audioCacheService != null)
		{
			boolean autoCleanup = StorageUtils.isExternalStorageAvailable();
			boolean queueDownloads = StorageUtils.isExternalStorageWritable();

			if (podcast.audioService != null)
			{
				// if playlist does not match system, player status relative
				// only to the cache
				boolean listMatches = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());

				// When the service holds another playlist, no item here is treated as current.
				AudioItem currentItem = listMatches ? podcast.audioService.getCurrentItem() : AudioItem.empty();

				int length = podcast.playlist.size();

				// Cancellation is checked per item, so a cancelled sync stops between entries.
				for (int i = 0; i < length && !this.isCancelled(); i++)
				{
					AudioItem item = podcast.playlist.getItem(i);

					if (item != null)
					{
						String fileUrl = item.getUrl();
						boolean isCurrent = item.isSameItem(currentItem);

						CacheItem cacheItem;
						CacheState cacheStatus;

						if (podcast.audioCacheService.isReady(fileUrl))
						{
							cacheItem = podcast.audioCacheService.getItem(fileUrl);

							if (cacheItem.isAvailable())
							{
								if (!(autoCleanup && podcast.hasExpired(fileUrl)))
								{
									podcast.audioCacheService.setAvailable(fileUrl, false);
									listChanged = true;
								}
							}

							cacheStatus = cacheItem.getState();

							if (queueDownloads && cacheStatus == CacheState.QUEUED)
							{
								// pending item needs to be actually queued
								if (item.isDownloadable() && !item.getCacheEntry().isComplete())
								{
									podcast.audioCacheService.download(item.getUrl(), false, false);
								}
							}
							// clean up stranded "playing" status for all items except
							// the current item when it is actually current
							else if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING)
							{
								// Any playing or streaming entry is reset to STOPPED when the
								// playlists differ.
								if (!listMatches || !isCurrent)
								{
									// can't have stranded playing tracks if playlist does not match system
									podcast.audioCacheService.setStatus(fileUrl, CacheState.STOPPED);
									listChanged = true;
								}
							}
						}

						// if list is current and item is current
						if (listMatches && isCurrent)
						{
							// update current status for current item
							if (podcast.audioService.isPlaying())
							{
								// The current item's status is written on every pass, so
								// listChanged is true whenever the player is playing or paused.
								if (podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.setStatus(fileUrl, CacheState.STREAMING);
									listChanged = true;
								}
								else
								{
									podcast.audioCacheService.setStatus(fileUrl, CacheState.PLAYING);
									listChanged = true;
								}
							}
							else if (podcast.audioService.isPaused())
							{
								podcast.audioCacheService.setStatus(fileUrl, CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
			}
			else
			{
				// no audio service, so only cached items are checked

				int length = podcast.playlist.size();

				// Without the audio service no status is touched; only the cached-item check runs.
				for (int i = 0; i < length && !this.isCancelled(); i++)
				{
					AudioItem item = podcast.playlist.getItem(i);

					if (item != null)
					{
						String fileUrl = item.getUrl();

						CacheItem cacheItem;

						if (podcast.audioCacheService.isReady(fileUrl))
						{
							cacheItem = podcast.audioCacheService.getItem(fileUrl);

							if (cacheItem.isAvailable())
							{
								if (!(autoCleanup && podcast.hasExpired(fileUrl)))
								{
									podcast.audioCacheService.setAvailable(fileUrl, false);
									listChanged = true;
								}
							}
						}
					}
				}
			}
		}

		// True on any write, including the per-pass refresh of the current item.
		return listChanged;
	}

	/**
	 * Nothing is undone here; writes made before cancellation stay in the cache service.
	 */
	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(final Boolean result)
	{
		// A cancelled task skips the redraw; result is unboxed, so doInBackground must not return
		// null.
		if (!this.isCancelled() && (boolean) result)
		{
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();

			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
