/*
 * Reacts to audio cache service broadcasts for one Podcast4363 activity, and reads and replaces
 * that activity's package-visible fields directly. A status change or a loaded cache file redraws
 * the list. A finished or already cached download of a playlist track starts playback when the
 * request carried the autoplay flag. Deletions of playlist tracks and cache errors appear as
 * toasts. The activity registers one instance in onStart and unregisters it in onStop, so these
 * callbacks arrive only while the activity is started.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

	public class Podcast4363$AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Activity whose playlist, list adapter, audio service and cache task this receiver reads
		 * and replaces; fixed for the receiver's lifetime.
		 */
		final Podcast4363 activity;
		
		public Podcast4363$AudioCacheServiceReceiver(final Podcast4363 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(
				final Context context, 
				final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// The adapter is null until updateListAdapter has run once, and then the redraw is
				// skipped.
				BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					// Without a playlist the index stays -1, and the download never starts
					// playback.
					int index = -1;
					if (this.activity.playlist != null) {
						index = this.activity.playlist.indexOf(uri);
					}
					if (index != -1) {
						// Only autoplay if the download was requested with the autoplay flag.
						boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
						if (autoPlay) {
							// The service gets the playlist only if it is already bound; the PLAY
							// intent below still starts AudioService when it is not.
							if (this.activity.audioService != null) {
								this.activity.audioService.setPlaylist(this.activity.playlist);
								this.activity.audioService.refresh();
								this.activity.audioService.setActive(true);
							}
							Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.activity, AudioService.class);
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
							// Same player type value that startAudioService and the activity's
							// play button send.
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							this.activity.startService(playIntent);
							
							// bind to the audio service if it isn't bound already
							this.activity.startAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");	
				if (uri != null && uri.length() > 0) {
					int index = -1;
					if (this.activity.playlist != null) {
						index = this.activity.playlist.indexOf(uri);
					}					
					if (index != -1) {
						// Only deletions of files that belong to the shown playlist are reported;
						// others pass silently.
						Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				} 
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");					
				// Only the activity's own cache file triggers a status reload; LOADED broadcasts
				// for any other filename are ignored.
				if (filename != null && filename.equals("Podcast4363_cache.dat")) {
					// Same steps as Podcast4363.startCacheLoadTask: the new task replaces the
					// field so that onStop cancels the latest one.
					this.activity.cacheLoadTask = new CacheStatusTask3(this.activity);
					if (this.activity.cacheLoadTask != null) {
						this.activity.cacheLoadTask.execute();
					}
					BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}	
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");

				// A missing or empty error message shows no toast.
				if (message != null && message.length() > 0) {
					Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
