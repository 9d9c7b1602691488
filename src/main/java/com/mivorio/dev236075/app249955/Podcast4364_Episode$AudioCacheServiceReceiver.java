/*
 * Turns broadcasts from the audio cache service into updates on the episode screen. onReceive
 * switches on the intent action, and most branches act only when the broadcast's URI equals the
 * screen's current URI. The matching branches call back into the activity to change the status
 * text, the download progress bar and the download menu items. When a finished download asks for
 * autoplay, the receiver also starts playback through the activity's startAndBind. The receiver
 * holds no state of its own beyond the activity reference passed in at construction.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

// Receive cache status changes
public class Podcast4364_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and services every branch drives; the activity creates the receiver in
	 * onStart and drops it in onStop after unregistering it.
	 */
	final Podcast4364_Episode activity;
	
	public Podcast4364_Episode$AudioCacheServiceReceiver(Podcast4364_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The filter this receiver is registered with decides which of the branches below can be
		// reached.
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Acts only for the cache file name that the activity's onStop saves the cache under;
			// other cache files are ignored.
			if (filename != null && filename.equals("Podcast4364_cache.dat")) {
				activity.updateDownloadItem();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// Each URI branch ignores null or empty URIs and URIs for other episodes, so a
			// download running for another track leaves this screen untouched.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// Update context menu
				activity.updateDownloadItem();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// Hide the download progress
				activity.hideDownloadProgress();
				// Update context menu
				activity.updateDownloadItem();
				
				// Autoplay defaults to false when the extra is missing, so the item is just marked
				// DOWNLOADED.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				if (autoplay) {
					// Builds the same PLAY intent that playTrack builds, with player type 2, so
					// the audio service receiver's player-type check accepts the resulting state
					// broadcasts.
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
					// The PLAYING status is shown and stored before the service is started, so the
					// label is correct even before the first state broadcast arrives.
					activity.showCacheStatus(CacheState.PLAYING);
					activity.updateCacheStatus(fromUri, CacheState.PLAYING);
					// Specify the track to be played
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", activity.trackIndex);
					// Specify the player type
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// Start
					activity.startAndBind(playIntent);
				} else {
					// Shown and stored together so the cache's status agrees with the label on
					// screen.
					activity.showCacheStatus(CacheState.DOWNLOADED);
					activity.updateCacheStatus(fromUri, CacheState.DOWNLOADED);						
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// The deleted message stays for 4500 ms before the posted runnable runs; the toast
				// below gives the same news in a form that outlasts the status line.
				activity.setStatusText(context.getString(R.string.status_deleted));

				if (activity.handler != null) {
					// The runnable receives this receiver, not the activity, so it reaches the
					// activity through the activity field.
					activity.handler.postDelayed(new EpisodeCacheStateRunnable2(this), 4500);
				}
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// Update context menu
				activity.showCacheStatus(CacheState.CANCELLED);
				activity.updateDownloadItem();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// A non-empty error text is shown inside the error_message format; a missing or
				// empty one falls back to the generic ERROR label.
				String error = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					activity.setStatusText(context.getString(R.string.error_message, error));
				} else {
					activity.showCacheStatus(CacheState.ERROR);
				}
				// Update context menu
				activity.updateDownloadItem();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Status changes carry the file URI under the FILE extra instead of FROM_URI, but it
			// is checked against the current URI in the same way.
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				String stateName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				if (stateName != null) {
					// Enum valueOf throws IllegalArgumentException for a name that matches no
					// CacheState constant, so the sender must use exact constant names.
					CacheState state = CacheState.valueOf(stateName);
					activity.showCacheStatus(state);
					// Update context menu
					activity.updateDownloadItem();
				}
			}
		}
	}
}
