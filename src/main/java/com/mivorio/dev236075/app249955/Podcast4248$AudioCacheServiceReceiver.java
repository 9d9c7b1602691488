/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast4248 activity, reading
 * and driving it through its package-visible fields such as playlist and audioService. Status
 * changes and the load of this activity's cache file redraw the list; a finished or already-cached
 * download whose URI is in the current playlist can start playback at that track; deletions of
 * playlist items and error messages are reported with toasts. The activity creates and registers
 * this receiver in onStart and unregisters it in onStop, so it only acts while the activity is
 * started.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4248$AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast4248 activity;

		public Podcast4248$AudioCacheServiceReceiver(Podcast4248 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Each action is compared with the constant on the left, so a null action from
			// getAction simply matches no branch instead of throwing.
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED"
					.equals(action)
					|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action)) {
				String playlistUri = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

				if (playlistUri != null && playlistUri.length() > 0) {
					// The index stays -1 when no playlist is loaded yet or the URI is not in it,
					// so downloads that belong to other playlists are ignored.
					int index = -1;

					if (activity.playlist != null) {
						index = activity.playlist.indexOf(playlistUri);
					}

					if (index != -1) {
						// AUTOPLAY defaults to false, so only downloads requested with autoplay
						// start playback; the activity's download-and-play fallback sends it as
						// true when it starts the cache service by intent.
						boolean autoplay = intent
								.getBooleanExtra(
										"com.mivorio.dev236075.app249955.extra.AUTOPLAY",
										false);

						if (autoplay) {
							// The bound service is given the playlist first, so the TRACK_INDEX
							// sent below refers to this playlist; if the service is not bound yet,
							// the PLAY intent still starts it and bindAudioService connects
							// afterwards.
							if (activity.audioService != null) {
								activity.audioService.setPlaylist(
										activity.playlist);
								activity.audioService.refresh();
								activity.audioService
										.setActive(true);
							}

							Intent intent2 = new Intent(
									"com.mivorio.dev236075.app249955.audio.action.PLAY",
									null, activity,
									AudioService.class);

							intent2.putExtra(
									"com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
									index);

							intent2.putExtra(
									"com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
									2);
							activity.startService(intent2);

							activity.bindAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED"
					.equals(action)) {
				String deletedFromUri = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

				if (deletedFromUri != null && deletedFromUri.length() > 0) {
					int index = -1;

					if (activity.playlist != null) {
						index = activity.playlist.indexOf(deletedFromUri);
					}

					if (index != -1) {
						Toast.makeText(activity, R.string.downloaded_file_deleted,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED"
					.equals(action)) {
				String filename = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");

				// Only the load of this activity's own cache file starts a new cache status task;
				// loads of any other file are ignored.
				if (filename != null
						&& filename.equals("Podcast4248_cache.dat")) {
					activity.startCacheStatusTask();

					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED"
					.equals(action)) {
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR"
					.equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");

				// Null or empty error messages are dropped rather than shown as a blank toast.
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
