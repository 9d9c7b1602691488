/*
 * Handles the broadcasts that report how a cache load ended, and updates the owning service to
 * match. A message is acted on only when its filename equals service.loadingFile, so results from
 * an earlier or different load are ignored. LOADED swaps the parcelled map in as service.cache.
 * All three outcomes announce the result through the service's own broadcasts and then clear
 * loading and loadingFile, which lets loadCache accept that same file again.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	
	// Handle broadcasts
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.LOADED"
				.equals(action)) {
			String file = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null && file.equals(service.loadingFile)) {
				service.loadedFile = file;
				// The new map replaces the old one wholesale, so the listener is attached again
				// two lines down.
				service.cache = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				// Clearing the queued request here keeps the saver receiver from starting this
				// same load a second time.
				if (file.equals(service.pendingLoad))
					service.pendingLoad = "";
				service.cache.setListener(new ReceiverCacheListener(this));
				service.broadcastLoaded(file);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String file = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null && file.equals(service.loadingFile)) {
				service.broadcastCancelled(file);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String file = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null && file.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
			
		}			
	}
}
