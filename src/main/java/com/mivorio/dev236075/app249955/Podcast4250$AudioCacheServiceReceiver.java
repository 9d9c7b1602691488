/*
 * Turns broadcasts from the audio cache service into updates of the list activity it was built
 * with. Status changes redraw the list. A finished or already cached download can start playback.
 * Deletions and errors show a toast, and a loaded cache file starts a cache refresh task. It reads
 * and writes the activity's package-visible fields (playlist, audioService, cacheLoadTask)
 * directly; a receiver registered without a handler runs onReceive on the main thread, as the
 * activity's own code does.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4250$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast4250 activity;

	public Podcast4250$AudioCacheServiceReceiver(Podcast4250 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
			// The adapter is null until bindListAdapter has run once, so early broadcasts only
			// skip the redraw.
			BaseAdapter ba = (BaseAdapter)activity.getListAdapter();
			if (ba != null) {
				ba.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(intentAction) || 
				"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
			// The extra holds the track's URI; a URI that is not in the current list gives -1 from
			// indexOf, and the broadcast then changes nothing.
			String trackName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (trackName != null && trackName.length() > 0) {
				int posn = -1;
				if (activity.playlist != null) {
					posn = activity.playlist.indexOf(trackName);
				}
				if (posn != -1) {
					// When the activity starts the cache service itself, it sets this extra to
					// true for download-and-play and false for download only; a missing extra
					// counts as false.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					if (autoplay) {
						// The list is handed to the bound service first, so the TRACK_INDEX below
						// refers to positions in this activity's playlist; with no service bound
						// the PLAY intent is still sent.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refresh();
							activity.audioService.setActive(true);
						}
						intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity, AudioService.class);
						intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", posn);
						// PLAYER_TYPE 2 is the same value the activity passes in its own start and
						// play intents.
						intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						activity.startService(intent);
						// Make sure the activity is bound to the audio service.
						activity.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(intentAction)) {
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0) {
				Playlist pl = activity.playlist;
				if (pl != null) {
					int posn = pl.indexOf(fileName);
					// Only deletions of tracks in this activity's list are announced; other files
					// removed from the cache pass silently.
					if (posn != -1) {
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(intentAction)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only a load of the cache file that onAudioCacheConnected switches to triggers work;
			// loads of any other cache file are ignored.
			if (filename != null && filename.equals("Podcast4250_cache.dat")) {
				// Same steps as Podcast4250.startCacheRefresh: the new task is stored so onStop or
				// a cache disconnect can cancel it.
				activity.cacheLoadTask = new PodcastCacheUpdateTask(activity);
				if (activity.cacheLoadTask != null) {
					activity.cacheLoadTask.execute(new Void[0]);
				}
				BaseAdapter ba = (BaseAdapter)activity.getListAdapter();
				if (ba != null) {
					ba.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
			
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(intentAction)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			// A null or empty message shows no toast.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
