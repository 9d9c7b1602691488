/*
 * Translates audio-cache broadcasts into updates on the episode screen passed to the constructor.
 * Most branches read the track URL from an extra and act only when it equals the screen's current
 * URI. LOADED checks a file name instead. Finished downloads hide the download bar and record the
 * new status, plus the service position when known, in the cache. When autoplay is set they also
 * send a PLAY intent through the screen's startAudioIntent. Other actions change the status text
 * and ask the screen to recompute its menu visibility.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4259_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Screen whose fields and methods every branch reads and writes; the receiver keeps no state
	 * of its own.
	 */
	final Podcast4259_Episode episode;
	
	public Podcast4259_Episode$AudioCacheServiceReceiver(Podcast4259_Episode activity) {
	    episode = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED carries a file name, not a URL, and only the name the screen passes to saveCache
		// in onStop triggers a menu refresh.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			if (path != null && path.equals("Podcast4259_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					// The progress bar is looked up lazily and stored on the screen; if the layout
					// lacks it the field stays null and hiding is skipped.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
					// The flag defaults to false, so a broadcast without the extra only marks the
					// track as DOWNLOADED.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					if (autoPlay) {
						// Built first but sent last, after the track index and player type 2 are
						// attached; startAudioIntent starts the service and binds only if not
						// already bound.
						Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
								episode.getApplicationContext(), AudioService.class);
						episode.showStatus(CacheState.PLAYING);
						if (url != null && episode.audioCache != null) {
							if (episode.playlist != null) {
								// Stores the service's current position with the new status. The
								// position is -1 for an unbound service or a service on another
								// track, and then only the status changes.
								int position = episode.audioService != null && url.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
								if (position != -1) {
									episode.audioCache.setPositionAndStatus(url, position, CacheState.PLAYING);
								} else {
									episode.audioCache.setStatus(url, CacheState.PLAYING);
								}
							}
						}
						startIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrackIndex);
						startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						episode.startAudioIntent(startIntent);
					} else {
						episode.showStatus(CacheState.DOWNLOADED);
						if (url != null && episode.audioCache != null) {
							if (episode.playlist != null) {
								int position = episode.audioService != null && url.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
								if (position != -1) {
									episode.audioCache.setPositionAndStatus(url, position, CacheState.DOWNLOADED);
								} else {
									episode.audioCache.setStatus(url, CacheState.DOWNLOADED);
								}
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					episode.setStatusMessage(context.getString(R.string.status_deleted));

					if (episode.handler != null) {
						// Posts a runnable wrapping this receiver to run 4500 ms later on the
						// screen's handler, which runs on the thread that created the activity.
						episode.handler.postDelayed(new EpisodeReceiverSyncRunnable(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					episode.showStatus(CacheState.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					// A non-empty message is shown through the error_message format string; a null
					// or empty one falls back to the generic ERROR label.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.showStatus(CacheState.ERROR);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names its track in the FILE extra rather than FROM_URI.
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
					if (status != null) {
						// valueOf throws IllegalArgumentException for a name that is no CacheState
						// constant, and nothing here catches it.
						CacheState state = CacheState.valueOf(status);
						episode.showStatus(state);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
