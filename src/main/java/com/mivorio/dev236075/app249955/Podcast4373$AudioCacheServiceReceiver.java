package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Registered in onStart and unregistered in onStop, so the activity fields it reads are live only
 * between those calls.
 */
public class Podcast4373$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast4373 podcast;

	public Podcast4373$AudioCacheServiceReceiver(Podcast4373 audio) {
		super();
		this.podcast = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String filename;
    	
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
    		
			if (itemUri != null && itemUri.length() > 0) {
				// -1 when there is no playlist or the URI is not in it.
				int itemIndex = this.podcast.playlist != null ? this.podcast.playlist.indexOf(itemUri) : -1;
    	    	
				// Start playing the downloaded item if that was asked for
				if (itemIndex != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
					if (this.podcast.audioService != null) {
						// Set the service as a playlist in order to use the local playlist
						this.podcast.audioService.setPlaylist(this.podcast.playlist);
						this.podcast.audioService.refresh();
						this.podcast.audioService.setActive(true);
					}

					// Send the intent to the service to start playing the list
					Intent intent2 = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.podcast, AudioService.class);
					intent2.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", itemIndex);
					intent2.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					this.podcast.startService(intent2);
			        
					// Bind to the playback service now
					this.podcast.startAudioService();
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			// The item was deleted - notify only if it was in the current playlist
			String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (itemUri != null && itemUri.length() > 0 && this.podcast.playlist != null) {
				if (this.podcast.playlist.indexOf(itemUri) != -1) {
					Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			// Only do this if the file is part of this collection
			filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only this list's cache file starts a reload and a redraw.
			if (filename != null && filename.equals("Podcast4373_cache.dat")) {
				this.podcast.startLoadTask();
				
				BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			// A cancelled download needs no message
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			// Show the error message, if there is one
			String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (message != null && message.length() > 0) {
				Toast.makeText(this.podcast, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
