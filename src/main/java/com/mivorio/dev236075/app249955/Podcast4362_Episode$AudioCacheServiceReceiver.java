/*
 * Turns broadcasts from the audio cache service into updates of the episode screen passed to the
 * constructor. Each branch reads a file URI from the intent and acts only when it equals the
 * episode's getCurrentFileUri(), so broadcasts about other files are dropped. A matching broadcast
 * then sets the status label, the download progress bar, the menu items or the stored cache
 * status. When a finished download carries the autoplay flag, the receiver also starts playback
 * through the episode's startAudioService. It reads and writes the episode's package fields
 * directly, so it works on the same state as the activity's own methods.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4362_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and fields every branch reads and changes; it is set once in the
	 * constructor.
	 */
	final Podcast4362_Episode episode;
	
	public Podcast4362_Episode$AudioCacheServiceReceiver(Podcast4362_Episode newEpisode) {
		episode = newEpisode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only a load of this one cache file refreshes the menu; the name is the same file
			// that the activity's onStop saves the cache to.
			if (filename != null && filename.equals("Podcast4362_cache.dat")) {
				// Cache has been loaded, so update the menu items
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// A missing or empty URI is skipped before the comparison. getCurrentFileUri() returns
			// "" when the episode has no playlist, so this test also stops an empty extra from
			// matching that case.
			if (receiver != null && receiver.length() > 0) {
				if (receiver.equals(episode.getCurrentFileUri())) {
					// Menu update required
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (receiver != null && receiver.length() > 0) {
				if (receiver.equals(episode.getCurrentFileUri())) {
					// Hide the download progress
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					// The bar is looked up on first use and kept in the episode's field, but it
					// can still be absent from the layout, so the lookup is followed by a second
					// null test.
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					// Menu update required
					episode.updateMenuItems();
					if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
						// Autoplay on download complete required
						Intent play = new Intent(Podcast4362_Episode.ActionClass.PLAY, null,
								episode.getApplicationContext(), AudioService.class);
						episode.setStatusText(CacheState.PLAYING);
						if (receiver != null && episode.audioCache != null && episode.playlist != null) {
							// Update current status
							int lastSavedPosition = episode.audioService != null && receiver.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
							if (lastSavedPosition != -1)
								episode.audioCache.setPositionAndStatus(receiver, lastSavedPosition, CacheState.PLAYING);
							else
								episode.audioCache.setStatus(receiver, CacheState.PLAYING);
						}
						// The track index and the Buffered player type tell the audio service
						// which playlist entry to play. startAudioService also binds to the
						// service if the episode is not bound yet.
						play.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.trackIndex);
						play.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", Podcast4362_Episode.PlayerType.Buffered);
						episode.startAudioService(play);
					} else {
						// Set to downloaded status
						episode.setStatusText(CacheState.DOWNLOADED);
						if (receiver != null && episode.audioCache != null && episode.playlist != null) {
							// Update current status
							int lastSavedPosition = episode.audioService != null && receiver.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
							// Same position rule as the autoplay branch, but here the stored
							// status becomes DOWNLOADED.
							if (lastSavedPosition != -1)
								episode.audioCache.setPositionAndStatus(receiver, lastSavedPosition, CacheState.DOWNLOADED);
							else
								episode.audioCache.setStatus(receiver, CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			final String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (receiver != null && receiver.length() > 0) {
				if (receiver.equals(episode.getCurrentFileUri())) {
					// The file has been deleted
					episode.setStatusMessage(context.getString(R.string.status_deleted));
					// ...and update the status label again after a delay
					if (episode.handler != null)
						episode.handler.postDelayed(new ReceiverStateRunnable2(this), 4500);
					// Also pop up a toast message
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (receiver != null && receiver.length() > 0) {
				if (receiver.equals(episode.getCurrentFileUri())) {
					episode.setStatusText(CacheState.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			final String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (receiver != null && receiver.length() > 0) {
				if (receiver.equals(episode.getCurrentFileUri())) {
					String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					// A non-empty message from the service is shown through the error_message
					// format string; otherwise the generic ERROR label is used.
					if (message != null && message.length() > 0) {
						episode.setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						episode.setStatusText(CacheState.ERROR);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// A file in the cache has changed status, so update the UI for the current file
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (fileName != null && fileName.length() > 0) {
				if (fileName.equals(episode.getCurrentFileUri())) {
					// Menu update required as delete may be enabled or disabled
					String statusText = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
					if (statusText != null) {
						// CacheState.valueOf throws IllegalArgumentException unless the STATUS
						// extra is exactly one of the enum's constant names, so senders must pass
						// that name.
						CacheState status = CacheState.valueOf(statusText);
						episode.setStatusText(status);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
