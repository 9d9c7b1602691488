package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4368$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Holds the activity and is only registered between onStart and onStop.
     */
    final Podcast4368 activity;

    public Podcast4368$AudioCacheServiceReceiver(Podcast4368 mainActivity){
    	super();
    	
    	// Save reference to activity
    	activity = mainActivity;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
			
		if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)){
			// Notify list that a download status changed
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			
			if(listAdapter != null)
				listAdapter.notifyDataSetChanged();
			
		} else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)){
			// Notify list that an item  download completed
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if(url != null && url.length() > 0){
				// See if this is a URL from the playlist, and start it if autoplay is set
				int index = activity.playlist != null ? activity.playlist.indexOf(url) : -1;
				
	        	boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);

	        	if(index != -1 && autoplay){
	        		// Update and start the playlist
					if (activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
						activity.audioService.setActive(true);
					}
					
					// The PLAY intent carries the same PLAYER_TYPE value used by onClick and
					// startAudioService.
					Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity, AudioService.class);
			
					i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
					i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

					// Start the player
					activity.startService(i);
					// Binds only if no bind is done or pending, so the repeated call after
					// startService is harmless.
					activity.startAudioService();
	        	}
			}
		} else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)){
			// Display a message
			String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if(url != null && url.length() > 0 && activity.playlist != null && activity.playlist.indexOf(url) != -1)
				Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			
		} else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)){
			// Reload cache data if it is this list's cache file
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			
			// Load if same filename
			if(filename != null && filename.equals("Podcast4368_cache.dat")){
				// Start load task
				activity.cacheLoadTask = new PodcastCacheSyncTask2(activity);
			
				if(activity.cacheLoadTask != null)
					activity.cacheLoadTask.execute();

				// Notify the adapter
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		} else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)){
			// Nothing to do for cancelled downloads
		} else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)){
			// Show error message here
			String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			
			if(message != null && message.length() > 0)
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			
		}
	}
}
