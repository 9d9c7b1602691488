/*
 * Runs off the UI thread to bring the audio cache service in line with a screen's playlist and
 * player. For each entry it clears the availability flag when the cached file is not found. It
 * starts downloads for QUEUED entries when external storage is writable, and sets the current
 * track to playing, streaming or paused to match the audio service. The Boolean it returns tells
 * onPostExecute whether anything changed and the list must be redrawn.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	final CachedPlaylistScreen podcast;
	
	public CacheSyncTask(CachedPlaylistScreen podcast) {
		this.podcast = podcast;
	}
	
	@Override
	protected final Object doInBackground(Object[] arg0) {
		// The three references are copied into locals once, so the whole pass uses the same
		// objects even if the screen's fields change while it runs.
		Playlist playlist = podcast.getPlaylist();
		AudioService audioService = podcast.getAudioService();
		AudioCacheService audioCacheService = podcast.getAudioCache();
		// Without a playlist or a cache service there is nothing to reconcile, so false is
		// returned and the list is not redrawn.
		if (playlist == null || audioCacheService == null)
			return new Boolean(false);

		// Set by each write to the cache service below; only a true value leads to
		// notifyDataSetChanged.
		boolean updatedStatus = false;
		// Storage state is sampled once per pass rather than once per track.
		boolean hasSD = StorageUtils.isExternalStorageAvailable();
		boolean canWriteSD = StorageUtils.isExternalStorageWritable();

		if (audioService != null) {
			// Every status change below also requires audioServicePlaylist, so currentItem only
			// matters when the service is playing this same playlist.
			boolean audioServicePlaylist =
					playlist.isSamePlaylist(audioService.getPlaylist());

			AudioItem currentItem = audioServicePlaylist ?
					audioService.getCurrentItem() : AudioItem.empty();

			int trackCount = playlist.size();
			// Checking isCancelled on each iteration lets a cancel stop the pass between tracks.
			for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					String url = item.getUri();
					boolean matchingTrack = item.isSameItem(currentItem);

					// Entries the cache does not report as ready skip these checks but can still
					// get a playback status further down.
					if (audioCacheService.isReady(url)) {
						CacheItem cacheItem = audioCacheService.getItem(url);
						if (cacheItem.isAvailable()) {
							boolean foundSD = false;
							if (hasSD) {
								foundSD = 
										podcast.hasCachedFile(url);
							}

							// If external storage is absent or hasCachedFile returns false,
							// the cached flag is dropped.
							if (!foundSD) {
								audioCacheService.setAvailable(url, false);
								updatedStatus = true;
							}
						}

						CacheState status = cacheItem.getState();
						// A QUEUED entry starts a download only if storage is writable and the
						// item is downloadable and not local.
						if (canWriteSD && status == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getType().isLocal()) {
								audioCacheService.download(item.getUri(),
										false, false);
							}
						} else if (status == CacheState.PLAYING || 
								status == CacheState.STREAMING)
						{
							// A PLAYING or STREAMING mark is reset to STOPPED on any entry that is
							// not the service's current track of this playlist.
							if (!audioServicePlaylist || !matchingTrack) {
								// Make sure not marked as playing (leave
								// preparing state alone)
								audioCacheService.setStatus(url, 
										CacheState.STOPPED);
								updatedStatus = true;
							}
						}
					}
					
					// The current track becomes STREAMING or PLAYING while playing and PAUSED
					// while paused; in other player states its status is left as it is.
					if (audioServicePlaylist && matchingTrack) {
						if (audioService.isPlaying()) {
							if (audioService.isStreaming()) {
								audioCacheService.setStatus(url, 
										CacheState.STREAMING);	
								updatedStatus = true;
							} else {
								audioCacheService.setStatus(url, 
										CacheState.PLAYING);
								updatedStatus = true;
							}
						} else if (audioService.isPaused()) {
							audioCacheService.setStatus(url, CacheState.PAUSED);
							updatedStatus = true;	
						}
					}
				}
			}
		} else {
			// Without an audio service, only the availability check runs, with no downloads and no
			// status changes.
			int trackCount = playlist.size();
			for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					String url = item.getUri();
					if (audioCacheService.isReady(url)) {
						CacheItem cacheItem = audioCacheService.getItem(url);
						if (cacheItem.isAvailable()) {
							boolean foundSD = hasSD ? 
									podcast.hasCachedFile(url) : false;
							if (!foundSD) {
								audioCacheService.setAvailable(url, false);
								updatedStatus = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(updatedStatus);
	}
	
	@Override
	protected final void onCancelled() {
		
	}
	
	@Override 
	protected final void onPostExecute(Object result) {
		// Each return path of doInBackground yields a Boolean, so this cast holds.
		boolean updatedStatus = ((Boolean)result).booleanValue();
		
		if (!isCancelled()) {
			if (updatedStatus) {
				// The adapter is cast to BaseAdapter to reach notifyDataSetChanged, which rebinds
				// the rows against the updated cache states.
				BaseAdapter baseAdapter = (BaseAdapter)podcast.getListAdapter();
				if (baseAdapter != null)
					baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
