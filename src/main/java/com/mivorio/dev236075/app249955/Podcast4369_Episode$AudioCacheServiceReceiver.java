/*
 * Mirrors audio cache service broadcasts onto the episode screen passed to the constructor. Only
 * broadcasts about the episode on screen are acted on: every branch except the cache-file load
 * compares the broadcast's URI extra with the activity's current track URI and drops the rest.
 * When a download finishes, or the file was already in the cache, the download bar is hidden and
 * the menu refreshed. The new status is then recorded, and if AUTOPLAY was set the playback
 * service is started. Deletion, cancellation, errors and plain status changes only update the
 * status line and the menu.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4369_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen this receiver updates; every branch reads and writes its package-visible fields and
	 * calls its helpers directly.
	 */
	final Podcast4369_Episode activity;
	
	public Podcast4369_Episode$AudioCacheServiceReceiver(Podcast4369_Episode that) {
		activity = that;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		
		// A load broadcast is matched by file name rather than URI; the name is the same cache
		// file the activity switches to when the cache connects and saves in onStop.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(actionName)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4369_cache.dat")) {
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			// The non-empty check matters because getCurrentUri returns an empty string when no
			// playlist is loaded, so a blank extra can never match a screen that has no track.
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(actionName) ||
				"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(actionName)
				) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				// The bar is looked up lazily and kept in the activity field, so later broadcasts
				// and FileDownloaderReceiver reuse the same view.
				if (activity.downloadProgress == null) {
					 activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateMenuItems();
				
				// With AUTOPLAY set, as in download and play, playback starts and the cache status
				// becomes PLAYING. Otherwise it becomes DOWNLOADED. The service position is stored
				// with the status when the service is bound to this track, and -1 stands for no
				// service or a service on another track.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				
				if (autoplay) {
					// Unlike playWithMode, this play request carries the track index and player
					// type but no SEEK_TO extra.
					Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
					activity.updateStatus(CacheState.PLAYING);
					// Persisting to the cache needs both a bound cache and a loaded playlist;
					// without them only the on-screen status changes.
					if (uri != null && activity.audioCache != null && activity.playlist != null) {
						int position = activity.audioService != null && uri.equals(activity.audioService.getPlayingUri()) ? activity.audioService.getPosition() : -1;
						if (position != -1) {
							activity.audioCache.setPositionAndStatus(uri, position, CacheState.PLAYING);
						} else {
							activity.audioCache.setStatus(uri, CacheState.PLAYING);
						}
					}
					serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", activity.currentTrack);
					serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// startPlaybackService starts the service and binds to it if the activity is
					// not bound yet.
					activity.startPlaybackService(serviceIntent);
				} else {
					activity.updateStatus(CacheState.DOWNLOADED);
					if (uri != null && activity.audioCache != null && activity.playlist != null) {
						int position = activity.audioService != null && uri.equals(activity.audioService.getPlayingUri()) ? activity.audioService.getPosition() : -1;
						if (position != -1) {
							activity.audioCache.setPositionAndStatus(uri, position, CacheState.DOWNLOADED);
						} else {
							activity.audioCache.setStatus(uri, CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				// The deleted message stays for 4500 ms, after which ClearStatusRunnable runs on
				// the activity's handler; with no handler the text is left in place.
				activity.setStatusText(context.getString(R.string.status_deleted));
				if (activity.handler != null) {
					activity.handler.postDelayed(new ClearStatusRunnable(activity), 4500);
				}
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				activity.updateStatus(CacheState.CANCELLED);
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown inside the error_message format;
				// without one the generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					activity.updateStatus(CacheState.ERROR);
				}
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				String statusName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				if (statusName != null) {
					// The extra must name a CacheState constant exactly, because valueOf throws
					// IllegalArgumentException for any other name.
					CacheState newStatus = CacheState.valueOf(statusName);
					activity.updateStatus(newStatus);
					activity.updateMenuItems();
				}
			}
		}
	}
}
