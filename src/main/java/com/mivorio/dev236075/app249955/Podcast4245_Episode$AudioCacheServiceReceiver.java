/*
 * Turns audio cache broadcasts into screen updates for the episode activity it was built with,
 * reading and writing that activity's package-level fields directly. Every branch except the
 * cache-file load first compares the broadcast's URI extra with episode.getCurrentPath(), so
 * events about other episodes are ignored. Finished or already-cached downloads hide the progress
 * bar, refresh the menu and either start playback or mark the track downloaded, storing that
 * status in the bound cache. Deletes, cancels, errors and plain status changes only change the
 * status line and the menu.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * BroadcastReceiver implementation, receives cache status change broadcasts from the AudioCacheService.
 */
public class Podcast4245_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields each branch updates; the activity registers this receiver in
	 * onStart and unregisters it in onStop.
	 */
	final Podcast4245_Episode episode;
	
	public Podcast4245_Episode$AudioCacheServiceReceiver(Podcast4245_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		String action = receivedIntent.getAction();
		
		// Reacts only to a load of the same cache file name that the activity saves in onStop and
		// switches to when the cache connects.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4245_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					// The bar is found lazily and may still be missing from the layout, hence the
					// second null check before hiding it.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
					boolean autoplay = receivedIntent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					if (autoplay) {
						Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
								null, episode.getApplicationContext(), AudioService.class);
						// The label changes to PLAYING before the play intent is sent, so it
						// updates at once instead of waiting for the service's first state
						// broadcast.
						Podcast4245_Episode.setStatusText(episode, CacheState.PLAYING);
						if (episode.audioCache != null && episode.playlist != null) {
							// -1 means no bound service or a service on another track. In that case
							// only the status is stored and the saved position is left untouched.
							int currentPosition = episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
							if (currentPosition != -1) {
								episode.audioCache.setPositionAndStatus(fromUri, currentPosition, CacheState.PLAYING);
							} else {
								episode.audioCache.setStatus(fromUri, CacheState.PLAYING);
							}
						}
						// Player type 2 is the value every play or start intent in the activity
						// carries, and the one the audio service receiver requires before it
						// treats a state change as belonging to this page.
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.trackIndex);
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						Podcast4245_Episode.startAudioService(episode, playIntent);
					} else {
						Podcast4245_Episode.setStatusText(episode, CacheState.DOWNLOADED);
	
						if (episode.audioCache != null && episode.playlist != null) {
							// Same rule as the autoplay branch: position and status are stored
							// together only when the bound service is on this URI, otherwise
							// status alone.
							int currentPosition = episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
							if (currentPosition != -1) {
								episode.audioCache.setPositionAndStatus(fromUri, currentPosition, CacheState.DOWNLOADED);
							} else {
								episode.audioCache.setStatus(fromUri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
	
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					episode.setStatusMessage(context.getString(R.string.status_deleted));
					
					if (episode.uiHandler != null) {
						// Schedules CacheReceiverRunnable to run 4500 ms later on the activity's
						// UI handler, after the deleted message has been shown.
						episode.uiHandler.postDelayed(new CacheReceiverRunnable(this), 4500);
					}
					
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					Podcast4245_Episode.setStatusText(episode, CacheState.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					String error = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						// A non-empty error text replaces the status label, formatted into the
						// error_message string; with no text, the generic ERROR label is shown
						// instead.
						episode.setStatusMessage(context.getString(R.string.error_message, error));
					} else {
						Podcast4245_Episode.setStatusText(episode, CacheState.ERROR);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This action carries its URI in the FILE extra rather than FROM_URI.
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					String stateString = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
					if (stateString != null) {
						// The STATUS extra must be the exact name of a CacheState constant, since
						// Enum.valueOf throws IllegalArgumentException for any other string.
						CacheState status = CacheState.valueOf(stateString);
						Podcast4245_Episode.setStatusText(episode, status);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
