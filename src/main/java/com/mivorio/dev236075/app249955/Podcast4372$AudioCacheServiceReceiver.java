/*
 * Turns audio cache service broadcasts into list refreshes, playback starts and toasts for the
 * list activity. Status changes redraw the list. A finished load of the cache data file also
 * starts a CacheSyncTask and redraws the list. A download or already-cached report for a track in
 * the activity's playlist starts that track when the intent carries the autoplay flag. Deletions
 * of this playlist's files and non-empty error messages appear as long toasts. The activity
 * registers this receiver in onStart and unregisters it in onStop, and every branch reads or
 * changes the activity's fields directly.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4372$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, services and list adapter the branches read and change; it is set
	 * once, in the constructor.
	 */
	final Podcast4372 activity;
	
	public Podcast4372$AudioCacheServiceReceiver(Podcast4372 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context c, Intent intent) {		
		Podcast4372 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String path = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if ((path != null) && (path.length() > 0)) {
                // The playlist is searched by the source URI string. A download for a track
                // outside this playlist gives -1 and starts nothing, while a URI at position 4
                // gives index 4.
                int index = (this.activity.playlist != null) ? this.activity.playlist.indexOf(path) : -1;
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                if ((index != -1) && autoPlay) {
                    // The service gets this playlist first so the PLAY intent's TRACK_INDEX refers
                    // to a position in the same list. Without a bound service the PLAY intent is
                    // still sent, and startAudioService then binds if no bind is already in
                    // flight.
                    if (this.activity.audioService != null) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                        this.activity.audioService.setActive(true);
                    }
                    Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    this.activity.startService(playIntent);
                    
                    this.activity.startAudioService();
                }
            }
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String path = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if ((path != null) && (path.length() > 0)) {
                // A deletion is announced only when the file belongs to this screen's playlist, so
                // deletions of other files pass silently.
                if ((this.activity.playlist != null) && (this.activity.playlist.indexOf(path) != -1)) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
		    String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
		    // Only the load of this screen's own cache file triggers the sync and refresh; loads
		    // reported under other file names are ignored.
		    if ((filename != null) && filename.equals("Podcast4372_cache.dat")) {
	            /*
	             * Initialize the cache store
	             */
                this.activity.cacheLoadTask = new CacheSyncTask(this.activity);
                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute();
                }
	            
                /*
                 * Refresh the list with the loaded cache states
                 */	            
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
		    }
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if ((message != null) && (message.length() > 0)) {
				Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
