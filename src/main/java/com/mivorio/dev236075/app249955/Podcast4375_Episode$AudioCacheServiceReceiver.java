/*
 * Turns audio-cache broadcasts into updates of the episode screen it was built with. Every branch
 * except LOADED first checks that the broadcast's URI equals the episode's current file URL, so
 * events for other tracks are ignored. DOWNLOADED and ALREADY_IN_CACHE hide the download bar and
 * refresh the download menu items. They also store the new status, and the playback position when
 * it can be read, in the cache, and start AudioService when AUTOPLAY is set. The other branches
 * only change the status text and the menu items.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4375_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose fields and views every branch reads and writes; the receiver keeps no
	 * state of its own.
	 */
	final Podcast4375_Episode episode;

	public Podcast4375_Episode$AudioCacheServiceReceiver(Podcast4375_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// LOADED carries a cache file name, not a track URI, and is matched against the name
			// the activity switches the cache to and saves it under.
			if (fileName != null && fileName.equals("Podcast4375_cache.dat")) {
				episode.refreshDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// A null or empty URI never matches, nor does the URI of another track, so only
			// broadcasts for the shown episode refresh its menu.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				episode.refreshDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				// The bar is looked up lazily and kept in the activity's field, so later
				// broadcasts reuse it.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.refreshDownloadMenuItems();

				// A missing AUTOPLAY extra counts as false, which takes the branch that only
				// records DOWNLOADED.
				boolean startPlayback = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				if (startPlayback) {
					Intent audioServiceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
						null,
						episode.getApplicationContext(),
						AudioService.class);
					// The status text says PLAYING before the service has been started, so it
					// shows ahead of the service's own state broadcast.
					episode.updateStatusText(CacheState.PLAYING);
					if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
						// A position of -1 means no service is bound, or a service on another track.
						// In that case only the status is stored, and the saved position stays.
						int position = -1;
						if (episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) position = episode.audioService.getPosition();
						if (position != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, position, CacheState.PLAYING);
						}
						else {
							episode.audioCache.setStatus(fromUri, CacheState.PLAYING);
						}
					}
					audioServiceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrackIndex);
					// Player type 2 is the value the audio-service receiver requires in
					// STATE_CHANGED, so this screen follows the playback it starts here.
					audioServiceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					episode.startAudioService(audioServiceIntent);
				}
				else {
					episode.updateStatusText(CacheState.DOWNLOADED);
					if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
						int position = -1;
						// Same position rule as the autoplay branch, with DOWNLOADED as the stored
						// status.
						if (episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) position = episode.audioService.getPosition();
						if (position != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, position, CacheState.DOWNLOADED);
						}
						else {
							episode.audioCache.setStatus(fromUri, CacheState.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The deleted status stays up for 4500 ms, until ClearStatusRunnable runs on
					// the activity's handler.
					episode.handler.postDelayed(new ClearStatusRunnable(episode), 4500);
				}
				Toast.makeText(episode,
					context.getString(R.string.downloaded_file_deleted),
					Toast.LENGTH_LONG)
					.show();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				episode.updateStatusText(CacheState.CANCELLED);
				episode.refreshDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty message from the cache is shown through the error_message format;
				// without one the generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else {
					episode.updateStatusText(CacheState.ERROR);
				}
				episode.refreshDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names its track in the FILE extra instead of FROM_URI, but the same
			// current-URL match applies.
			String currentTrackFile = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (currentTrackFile != null
					&& currentTrackFile.length() > 0
					&& currentTrackFile.equals(episode.getCurrentFileUrl())) {
				String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				if (status != null) {
					// STATUS must hold the exact name of a CacheState constant; valueOf throws
					// IllegalArgumentException for any other text.
					CacheState newState = CacheState.valueOf(status);
					episode.updateStatusText(newState);
					episode.refreshDownloadMenuItems();
				}
			}
		}
	}
}
