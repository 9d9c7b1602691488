/*
 * Passes the audio cache service's broadcasts on to the owning Podcast4245 activity, which
 * registers this receiver in onStart and unregisters it in onStop. Status changes and a finished
 * load of the activity's cache file redraw the list. A downloaded or already-cached file that is
 * in the playlist can start playback when the broadcast carries the autoplay flag. A deleted
 * playlist file and a non-empty error message each show a long toast. The receiver keeps no state
 * of its own. It reads and drives the activity's playlist, audioService and list adapter directly.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4245$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose playlist, services and list adapter every branch reads. It is set once in
	 * the constructor.
	 */
	final Podcast4245 activity;
	
    public Podcast4245$AudioCacheServiceReceiver(Podcast4245 podcast) {
		super();
   		activity = podcast;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
		    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		    if (adapter != null) {
		        adapter.notifyDataSetChanged();
		    }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
						|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// The extra holds the source URI. It is matched against the playlist's string entries
			// with indexOf, and a missing or empty value ends handling without any effect.
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
			    int playlistIndex = -1; // No track number -1
			    if (activity.playlist != null) {
                    playlistIndex = activity.playlist.indexOf(filename);
                }
				// -1 covers both a missing playlist and a URI that is not in it, so nothing plays
				// in either case.
				if (playlistIndex != -1) {
					if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
					    // When the service is bound, it first gets the activity's playlist and
					    // settings, so the track index in the PLAY intent refers to the same list.
					    // Without a bound service, the intent is still sent and the bind is
					    // requested afterwards.
					    if (activity.audioService != null) {
					        // Set up the player to play from the device's cached copy
					        activity.audioService.setPlaylist(activity.playlist);
					        activity.audioService.refresh(); // Update player with playlist settings
					        activity.audioService.setActive(true);
					    }
					    // Start the service using the Play action and the track index
					    Intent intent2 = new Intent(
					        "com.mivorio.dev236075.app249955.audio.action.PLAY", null, 
					        activity, AudioService.class);
					    intent2.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlistIndex);
				        // Player type 2 matches the value startAudioService sends when it binds.
				        intent2.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					    activity.startService(intent2);
					    // Make sure the AudioService is bound
					    activity.startAudioService();
					}
			    }
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (filename != null && filename.length() > 0) {
			    if (activity.playlist != null && activity.playlist.indexOf(filename) != -1) {
					Toast.makeText(
						activity, R.string.downloaded_file_deleted, 
						Toast.LENGTH_LONG).show();
			    }
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only the load of this activity's own cache file triggers a cache-status reload and a
			// redraw. Loads of other files are ignored.
			if (filename != null && filename.equals("Podcast4245_cache.dat")) {
				activity.loadCacheStatus();
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Nothing to update when a download is cancelled
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			// An empty or missing message shows no toast.
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		} 
    }
}
