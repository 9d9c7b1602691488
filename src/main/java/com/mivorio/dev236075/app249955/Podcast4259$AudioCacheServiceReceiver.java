/*
 * Turns audio-cache broadcasts into updates on the owning Podcast4259 activity. A status change,
 * or the load of this activity's cache file, redraws the list. A download or already-in-cache
 * notice for a URI in the current playlist can start playback through AudioService. A deletion of
 * a playlist URI and an error message each show a toast. The receiver holds only the activity
 * passed to its constructor, and reads and writes that activity's package-visible fields
 * (playlist, audioService, loadTask) directly. Podcast4259.onStart creates and registers it and
 * onStop unregisters it, so it only runs between those two calls.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * AudioCacheServiceReceiver is notified when events associated with the AudioCacheService occur.
 */
public class Podcast4259$AudioCacheServiceReceiver extends
		BroadcastReceiver {

	/**
	 * Activity whose list, playlist and services the broadcasts act on; assigned once in the
	 * constructor.
	 */
	final Podcast4259 activity;

	/**
	 * Constructor -- creates a new AudioCacheServiceReceiver to respond to
	 * AudioCacheService events.
	 * 
	 * @param activity
	 *            Stores the Podcast4259 Activity that will be notified
	 *            when specific AudioCacheService events occur.
	 */
	public Podcast4259$AudioCacheServiceReceiver(Podcast4259 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Notifies the Activity about events.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast4259 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// getListAdapter returns null until an adapter has been set, so the redraw is skipped
			// in that case.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
				|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// A missing or empty URI is ignored.
			if (uri != null && uri.length() > 0) {
				// index stays -1 when there is no playlist or the URI is not in it, and that
				// blocks autoplay below; a URI at position 3 gives index 3 and is sent as
				// TRACK_INDEX 3.
				int index = -1;
				if (activity.playlist != null) {
					index = activity.playlist.indexOf(uri);
				}
				// Playback starts only for downloads requested with AUTOPLAY set; the
				// download-and-play context entry sets it to true when it falls back to an intent.
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
					// When the service is already bound it gets this playlist first, so that
					// TRACK_INDEX refers to the same list; the PLAY intent is sent either way.
					if (activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
						activity.audioService.setActive(true);
					}
					Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
							activity, AudioService.class);
					audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
					audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					activity.startService(audioIntent);
					// Binds afterwards so that audioService gets set if it was not bound yet;
					// startAudioService does nothing while a bind is done or pending.
					activity.startAudioService();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (activity.playlist != null
						&& activity.playlist.indexOf(uri) != -1) {
					Toast.makeText(activity,
							R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra(
					"com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only the load of this activity's own cache file triggers a resync; loads of other
			// cache files are ignored.
			if (fileName != null && fileName.equals("Podcast4259_cache.dat")) {
				// The new task replaces any earlier one in loadTask, which onStop cancels.
				activity.loadTask = new CacheSyncTask4(activity);
				if (activity.loadTask != null) {
					activity.loadTask.execute();
				}

				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMsg = intent
					.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (errorMsg != null && errorMsg.length() > 0) {
				Toast.makeText(activity, errorMsg,
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
