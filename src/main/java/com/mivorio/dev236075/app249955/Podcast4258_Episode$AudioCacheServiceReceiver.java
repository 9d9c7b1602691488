package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Receives audio cache broadcasts for the displayed episode and updates the UI as appropriate.
 */
public class Podcast4258_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Every branch except LOADED acts only when the broadcast's URI equals the displayed file.
	 */
	final Podcast4258_Episode episode;

	public Podcast4258_Episode$AudioCacheServiceReceiver(Podcast4258_Episode e) {
		episode = e;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

	if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");

			// LOADED is matched on the cache file name, the same name onStop saves to, rather than
			// on a URI.
			if (filename != null && filename.equals("Podcast4258_cache.dat")) {
				// Refresh the "download" menu item
				episode.updateMenuVisibility();
			}
		}
	else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
		final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

		// Check if this broadcast is for THIS activity
		if (uri != null && uri.length() > 0
				&& uri.equals(episode.getCurrentFile())) {

			// A download is starting; refresh the menu options
			episode.updateMenuVisibility();
		}
	}
	else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
			|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
		final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

		// Check if this broadcast is for THIS activity
		if (uri != null && uri.length() > 0
				&& uri.equals(episode.getCurrentFile())) {

			// The download progress bar is hidden once the file is in the cache.
			if (episode.downloadProgress == null) {
				episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
			}
			if (episode.downloadProgress != null) {
				episode.downloadProgress.setVisibility(View.GONE);
			}
			episode.updateMenuVisibility();

			/** Auto-play flag set when the download was requested **/
			final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);

			if (autoPlay) {
				Intent start = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

				episode.showStatus(CacheState.PLAYING);

				if (uri != null && episode.audioCache != null && episode.playlist != null) {
					// -1 stands for an unbound service or a service on another track. In that
					// case only the status is stored, not a position.
					final int position = episode.audioService != null && uri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
					if (position != -1) {
						episode.audioCache.setPositionAndStatus(uri, position, CacheState.PLAYING);
					}
					else {
						episode.audioCache.setStatus(uri, CacheState.PLAYING);
					}
				}

				// Unlike startPlayback, this PLAY intent carries no SEEK_TO extra.
				start.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrack);
				start.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

				episode.startPlayerService(start);
			}
			else {
				episode.showStatus(CacheState.DOWNLOADED);

				if (uri != null && episode.audioCache != null && episode.playlist != null) {
					final int position = episode.audioService != null && uri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
					if (position != -1) {
						episode.audioCache.setPositionAndStatus(uri, position, CacheState.DOWNLOADED);
					}
					else {
						episode.audioCache.setStatus(uri, CacheState.DOWNLOADED);
					}
				}
			}
		}
	}
	else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
		final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

		// Check if this broadcast is for THIS activity
		if (uri != null && uri.length() > 0
				&& uri.equals(episode.getCurrentFile())) {

			episode.setStatusText(context.getString(R.string.status_deleted));

			if (episode.handler != null) {
				// ReceiverSyncRunnable runs 4500 ms later on the activity's handler. The status
				// text says deleted until then.
				episode.handler.postDelayed(new ReceiverSyncRunnable(this), 4500);
			}

			Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
		}
	}
	else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
		final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

		// Check if this broadcast is for THIS activity
		if (uri != null && uri.length() > 0
				&& uri.equals(episode.getCurrentFile())) {

			episode.showStatus(CacheState.CANCELLED);

			episode.updateMenuVisibility();
		}

	}
	else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
		final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

		// Check if this broadcast is for THIS activity

		if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
			final String errMsg = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (errMsg != null && errMsg.length() > 0) {
				episode.setStatusText(context.getString(R.string.error_message, errMsg));
			}
			else {
				episode.showStatus(CacheState.ERROR);
			}

			episode.updateMenuVisibility();
		}
	}
	else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
		final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");

		// Check if this broadcast is for THIS activity

		if (filename != null && filename.length() > 0 && filename.equals(episode.getCurrentFile())) {
			final String statusStr = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
			if (statusStr != null) {
				// CacheState.valueOf throws IllegalArgumentException for a string that names no
				// constant.
				CacheState status = CacheState.valueOf(statusStr);

				episode.showStatus(status);
				episode.updateMenuVisibility();
			}
		}
	}
	}
}
