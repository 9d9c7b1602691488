/*
 * Reacts to audio cache broadcasts for one Podcast4366 activity by reading and changing the
 * activity's fields directly. Status changes redraw the list. A download that finished, or was
 * already cached, can start playback of that track when the broadcast asks for autoplay. Deletions
 * and errors show toasts, and a LOADED broadcast for this podcast's cache file starts a cache
 * refresh and redraws the rows. Broadcasts about URIs that are not in the current playlist cause
 * no playback and no deletion toast.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles audio cache broadcasts for the episode list. It is registered only between onStart and
 * onStop.
 */
public class Podcast4366$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, services and list this receiver works on.
	 */
	final Podcast4366 podcast;

	public Podcast4366$AudioCacheServiceReceiver(Podcast4366 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Podcast4366 activity = podcast;
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// A status change only redraws the rows. The adapter is null until the first playlist
			// has been shown, and then nothing happens.
			BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
            	// indexOf by URI gives the track's position, which is sent as TRACK_INDEX. A
            	// result of -1, or a playlist that is not loaded yet, means nothing is played.
            	int position = podcast.playlist != null ? podcast.playlist.indexOf(uri) : -1;
                if (position != -1) {
                	boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                	// Autoplay runs only for URIs found in this playlist whose AUTOPLAY extra is
                	// true. The play intent is sent even when the service is not bound, and
                	// startAudioService then binds it.
                	if (autoplay) {
        				// When the service is bound, it gets this playlist first, so the index
        				// sent below refers to these tracks.
        				if (podcast.audioService != null) {
        					podcast.audioService.setPlaylist(podcast.playlist);
        					podcast.audioService.refresh();
        					podcast.audioService.setActive(true);
        				}
        				Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity, AudioService.class);
        				audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
        				audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
        				activity.startService(audioIntent);
    					activity.startAudioService();
                	}
                }
            }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // The toast appears only for URIs in this playlist, because deletions made for
                // other playlists arrive here as well.
                if (podcast.playlist != null && podcast.playlist.indexOf(uri) != -1)
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Nothing to update for a cancelled download
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            // Errors are shown whatever URI they concern. A missing or empty message shows
            // nothing.
            if (message != null && message.length() > 0)
            	Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Other podcasts share these broadcasts, so only this podcast's cache file triggers a
			// refresh.
			if (fileName != null && fileName.equals("Podcast4366_cache.dat")) {
		    	// The list is redrawn at once, before the refresh task started above has finished.
		    	podcast.startCacheRefresh();
	            BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
	            if (listAdapter != null)
	                listAdapter.notifyDataSetChanged();
			}
		}
	}
}
