/*
 * Copies the file downloader's progress into the service's cache and passes it on as the service's
 * own broadcasts. Every branch first needs a non-empty url that service.cache reports as ready;
 * any other url is ignored. DOWNLOADING sets the item's status and forwards the url and target
 * path. DOWNLOADED marks the item available, sets its status and forwards the autoplay flag that
 * download() put on the request. CANCELLED only records the status, and ERROR records it and
 * reports either the downloader's message or a generic error.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	// Handle broadcasts from the file downloader service
			
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADING"
				.equals(action)) {
			String url = intent
					.getStringExtra(AudioCacheService.EXTRA_URL);
			// A broadcast carries exactly one action, so at most one of the branches below does
			// any work for it.
			if (url != null && url.length() > 0 && service.cache.isReady(url)) {
				String file = intent
						.getStringExtra(AudioCacheService.EXTRA_PATH);
				service.cache.setStatus(url,
							CacheState.DOWNLOADING);	
				service.broadcastDownloading(url,
							file);
			}
		} if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED"
				.equals(action)) {
			String url = intent
					.getStringExtra(AudioCacheService.EXTRA_URL);
			if (url != null && url.length() > 0 && service.cache.isReady(url)) {
				String file = intent
						.getStringExtra(AudioCacheService.EXTRA_PATH);
				// Availability is set before the status changes to DOWNLOADED. After this,
				// isCached-based checks in download() can report the file as already in the cache.
				service.cache.setAvailable(url, true);	
				service.cache.setStatus(url, CacheState.DOWNLOADED);
				// The autoplay flag set on the original download request comes back here,
				// defaulting to false, so listeners can decide whether to start playback.
				boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY,false);
				service.broadcastDownloaded(url,
							file, autoplay);
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String url = intent
					.getStringExtra(AudioCacheService.EXTRA_URL);
			if (url != null && url.length() > 0 && service.cache.isReady(url)) {
				// A cancelled download reports no broadcast of its own; only the item's status
				// changes.
				service.cache.setStatus(url, CacheState.CANCELLED);
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String url = intent
					.getStringExtra(AudioCacheService.EXTRA_URL);
			if (url != null && url.length() > 0 && service.cache.isReady(url)) {
				service.cache.setStatus(url, CacheState.ERROR);
				String error = intent
						.getStringExtra(AudioCacheService.EXTRA_ERROR);
				// Non-empty error text goes out with the url; otherwise a generic error with an
				// empty file is sent.
				if (error != null && error.length() > 0)
					service.broadcastErrorMessage(url, error);
				else
					service.broadcastError();
			}
		}			
	}	
}
