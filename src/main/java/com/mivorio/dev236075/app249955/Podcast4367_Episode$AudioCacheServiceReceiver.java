/*
 * Updates the episode screen from the cache service's broadcasts. Each action is matched in turn,
 * and the screen is touched only when the broadcast's URI extra equals the episode's current track
 * URI; LOADED instead checks for the fixed cache file name. The receiver reads and writes the
 * episode's package fields directly, so it shares the progress bar, bound services, playlist and
 * handler with the activity. When a download completes with autoplay set, it records the PLAYING
 * status in the cache service and hands a PLAY intent to the episode, which starts and binds the
 * audio service.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Receives broadcasts from the {@link AudioCacheService}.
 */
public class Podcast4367_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Every handled action dereferences the episode, so it must be non-null.
	 */
	public Podcast4367_Episode$AudioCacheServiceReceiver(Podcast4367_Episode episode) {
		this.episode = episode;
	}
	
	/**
	 * Episode being controlled.
	 */
	final Podcast4367_Episode episode;

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only a LOADED broadcast for this screen's cache file refreshes the menu; loads of other
		// cache files are ignored.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			// Cache loaded.
			String cacheFilename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			if ((cacheFilename != null) && (cacheFilename.equals("Podcast4367_cache.dat"))) {
				// Determine if the current track has been downloaded.
				episode.updateMenuVisibility();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// Audio is being downloaded.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// The length test stops an empty extra from matching the empty string that
			// getCurrentUri returns when no playlist is loaded.
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// Update the menu.
				episode.updateMenuVisibility();
			}
		}		
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Audio added to cache.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// Hide the progress.
				if (episode.downloadProgress == null) {
					// The view is looked up once and kept on the episode, so the downloader
					// receiver reuses it. The lookup can yield null if the layout has no such
					// view.
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				// Update the menu.
				episode.updateMenuVisibility();
				
				// Check if the AutoPlay flag is set.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				// AUTOPLAY defaults to false, so a broadcast without the extra takes the
				// DOWNLOADED path.
				if (autoplay) {
					// Start playing the cached file.
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.setStatus(CacheState.PLAYING);
					// The cache service's record is only written when that service is bound and a
					// playlist is loaded. Otherwise only the on-screen status changes.
					if ((fromUri != null) && (episode.audioCacheService != null) && (episode.playlist != null)) {
						int position = -1;
						// A position is only taken when the audio service is on this very URI. For
						// example, if the service is playing another track, position stays -1 and
						// only the status is stored.
						if ((episode.audioService != null) && (fromUri.equals(episode.audioService.getPlayingUri()))) {
							position = episode.audioService.getPosition();
						}		

						// -1 means no audio service is bound, or a service on another track, so only
						// the status is recorded without a position.
						if (position != -1) {
							episode.audioCacheService.setPositionAndStatus(fromUri, position, CacheState.PLAYING);
						}
						else {
							episode.audioCacheService.setStatus(fromUri, CacheState.PLAYING);
						}
					}
					// Because fromUri matched the current URI, the shown track index is the
					// downloaded track.
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrackIndex);
					// This is the same player type value that the episode's audio service receiver
					// requires before it reacts to state changes.
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// This starts the service and binds to it when it is not yet bound; if it is
					// already bound, the seek bar is refreshed instead.
					episode.startPlayerService(playIntent);
				}
				else {
					// Indicate completed download.
					episode.setStatus(CacheState.DOWNLOADED);
					// This mirrors the autoplay path but records DOWNLOADED and starts no
					// playback.
					if ((fromUri != null) && (episode.audioCacheService != null) && (episode.playlist != null)) {
						int position = -1;
						if ((episode.audioService != null) && (fromUri.equals(episode.audioService.getPlayingUri()))) {
							position = episode.audioService.getPosition();
						}		

						if (position != -1) {
							episode.audioCacheService.setPositionAndStatus(fromUri, position, CacheState.DOWNLOADED);
						}
						else {
							episode.audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
						}
					}	
				}
			}
		}	
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			// Audio removed from cache.
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUrl != null) && (fromUrl.length() > 0) && (fromUrl.equals(episode.getCurrentUri()))) {
				// The deleted message is shown at once and cleared by the task posted below.
				episode.showStatus(context.getString(R.string.status_deleted));
				
				// Reset the status back to blank.
				if (episode.handler != null) {
					// The delay is in milliseconds, so the reset runs 4.5 seconds later on the
					// episode's UI handler.
					episode.handler.postDelayed(new CacheStateUpdater2(this), 4500L);
				}
				
				// The toast uses the episode as its context, so it is tied to the activity rather
				// than to the receiver's context.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}	
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Download cancelled.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				episode.setStatus(CacheState.CANCELLED);
				// Update the context menu items.
				episode.updateMenuVisibility();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			// Cache error.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty message is shown inside the formatted error string; a missing or
				// empty one falls back to the ERROR state label.
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				}
				else {
					episode.setStatus(CacheState.ERROR);
				}
				
				// Update the context menu items.
				episode.updateMenuVisibility();
			}	
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// File status changed.
			String fromFile = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// This action carries the URI in the FILE extra rather than FROM_URI.
			if ((fromFile != null) && (fromFile.length() > 0) && (fromFile.equals(episode.getCurrentUri()))) {
				String statusValue = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				// The extra must name a CacheState constant, because valueOf throws
				// IllegalArgumentException for any other name.
				if (statusValue != null) {
					// Set the status.
					CacheState status = CacheState.valueOf(statusValue);
					episode.setStatus(status);
					
					// Update menu.
					episode.updateMenuVisibility();
				}
			}
		}
	}
}
