/*
 * Relays audio cache service broadcasts into the Podcast4361 activity, which registers this
 * receiver in onStart and unregisters it in onStop. A status change redraws the list. A finished
 * or already-cached download of a track in the shown playlist starts playback of that track when
 * the broadcast carries the autoplay flag: the playlist goes to the audio service and a PLAY
 * request is sent. Deleting a playlist track shows a toast, loading the activity's cache data file
 * starts a CacheCheckTask and redraws the list, and an error message is shown as a toast. It reads
 * and writes the activity's package-private fields playlist, audioService and playlistLoadTask
 * directly, so it must run on the activity's thread while the activity is alive.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4361$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose adapter, playlist and service fields onReceive works on; set once at
	 * construction.
	 */
	private final Podcast4361 activity;

	public Podcast4361$AudioCacheServiceReceiver(Podcast4361 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		final Podcast4361 activity = this.activity;
		final String action = intent.getAction();
		// Actions matched by none of the branches below, such as CANCELLED, which the activity's
		// filter also accepts, are ignored.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	        // The cast assumes the list adapter is a BaseAdapter; notifying it makes the list
	        // re-bind its rows so they show the new cache status.
	        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        if (adapter != null) {
	            adapter.notifyDataSetChanged();
	        }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
		    String originalUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
		    // A missing or empty source uri cannot be matched to a track, so the broadcast is
		    // dropped.
		    if ((originalUri != null) && 
				(originalUri.length() > 0)) {
			    int trackIndex = -1;
			    if (activity.playlist != null) {
			        // indexOf matches the uri string against the playlist. It stays -1 when no
			        // playlist is loaded or the file is not one of its tracks, and nothing further
			        // happens then.
			        trackIndex = activity.playlist.indexOf(originalUri);
			    }
			    if (trackIndex != -1) {
			        // The flag defaults to false, so only downloads requested with AUTOPLAY set,
			        // as the download-and-play context item does through its fallback intent,
			        // start playback here.
			        boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	                if (autoPlay) {
			            // Hand the playlist to the service before playing the downloaded track.
			            if (activity.audioService != null) {
			                activity.audioService.setPlaylist(activity.playlist);
			                activity.audioService.refresh();
			                activity.audioService.setActive(true);
			            }
	                	// tell service to play track
	                    Intent serviceIntent = 
	                        new Intent(
	                            "com.mivorio.dev236075.app249955.audio.action.PLAY", 
	                            null, 
	                            activity,
	                            AudioService.class);
	                    // The index found above tells the service which track of the playlist it
	                    // was just given to play.
	                    serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
	                    serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	                    activity.startService(serviceIntent);
	                    // Binding after startService lets the activity obtain the service
	                    // reference if it has none yet; bindAudioService does nothing while bound
	                    // or while a bind is pending.
	                    activity.bindAudioService();
	                }
			    }
		    }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String originalUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if ((originalUri != null) && 
                (originalUri.length() > 0)) {
                int trackIndex = -1;
                if (activity.playlist != null) {
                    trackIndex = activity.playlist.indexOf(originalUri);
                }
		        // Only deletions of tracks in the shown playlist are announced; other files are
		        // deleted silently.
		        if (trackIndex != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
		        }
            }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only the load of this screen's own cache file, Podcast4361_cache.dat, triggers a new
            // check; LOADED broadcasts for any other file are ignored.
            if (fileName != null && fileName.equals("Podcast4361_cache.dat")) { 
                // The task is stored in playlistLoadTask so that onStop can cancel it.
                activity.playlistLoadTask = new CacheCheckTask(activity);
                if (activity.playlistLoadTask != null) {
                    activity.playlistLoadTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            // A null or empty message produces no toast.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(
                    activity, 
                    errorMessage, 
                    Toast.LENGTH_LONG).show();
            }
		}
	}
}
