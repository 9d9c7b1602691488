/*
 * Handles the broadcasts that report how a cache save ended, for the file named in
 * service.savingFile only. Each of SAVED, CANCELLED and ERROR announces its result, clears saving
 * and savingFile, and then starts any load queued in pendingLoad. switchCache relies on this to
 * load a new cache file only after the current one has finished being written, whether the save
 * succeeded or not. For example, after switchCache("b.dat") with "a.dat" loaded, the SAVED message
 * for "a.dat" triggers loadCache("b.dat").
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	// Handle broadcasts
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String file = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null && file.equals(service.savingFile)) {
				service.broadcastSaved(file);
				service.saving = false;
				// savingFile is reset before the queued load starts, so the service reads as idle
				// on the saving side.
				service.savingFile = "";
				if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
					service.loadCache(service.pendingLoad);
					// loadCache clears pendingLoad only when it actually starts. This line also
					// clears it when loadCache's guard skipped the file because that file was
					// already loading.
					service.pendingLoad = "";	
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String file = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null && file.equals(service.savingFile)) {
				service.broadcastCancelled(file);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
					service.loadCache(service.pendingLoad);
					service.pendingLoad = "";	
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String file = intent
					.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (file != null && file.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
					service.loadCache(service.pendingLoad);
					service.pendingLoad = "";	
				}
			}
		}			
	}
}
