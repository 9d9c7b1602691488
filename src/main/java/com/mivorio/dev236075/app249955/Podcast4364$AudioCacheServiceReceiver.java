/*
 * Turns audio cache broadcasts into updates on the activity passed in, reading its playlist,
 * adapter and service fields directly and calling back into it. The activity registers it in
 * onStart and unregisters it in onStop. Status changes redraw the rows. A finished or
 * already-cached download of a playlist track can start playback. Deletions and errors raise
 * toasts, and loading the activity's own cache file restarts the cache refresh task.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4364$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Held for the receiver's whole life; it is also the Context used for toasts and for starting
	 * the audio service.
	 */
	final Podcast4364 activity;

	public Podcast4364$AudioCacheServiceReceiver(Podcast4364 podcast4364) {
		super();
		activity = podcast4364;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast4364 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// URIs are matched against the activity's playlist, so downloads of tracks outside the
			// current list are ignored; the index stays -1 both when the URI is absent and when
			// there is no playlist.
			if (uri != null && uri.length() > 0) {
				int currentTrack = -1;
				if (activity.playlist != null)
					currentTrack = activity.playlist.indexOf(uri);
				if (currentTrack != -1) {
					// A missing extra counts as false, so only downloads requested with autoplay
					// start playback.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					if (autoplay) {
						// When bound, the service first gets this playlist so the TRACK_INDEX sent
						// below refers to the same list.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refresh();
							activity.audioService.setActive(true);
						}
						Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity, AudioService.class);
						serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
						serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						activity.startService(serviceIntent);
						// Binds to the service if it is neither bound nor binding, so its
						// broadcasts and fields become available.
						activity.startAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				int currentTrack = -1;
				if (activity.playlist != null)
					currentTrack = activity.playlist.indexOf(uri);
				if (currentTrack != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only the activity's own cache file triggers a refresh.
			if (filename != null && filename.equals("Podcast4364_cache.dat")) {
		        activity.cacheLoadTask = new CacheRefreshTask3(activity);
		        if (activity.cacheLoadTask != null)
		        	activity.cacheLoadTask.execute();

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (error != null && error.length() > 0) {
				Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
