/*
 * Reacts to broadcasts from the audio cache service on behalf of the list activity it was built
 * with. A status change or a finished cache load redraws the list, a deleted track or a cache
 * error shows a toast, and a finished or already-cached download of a track in the current
 * playlist can start playback when the broadcast asks for autoplay. Everything it reads or changes
 * (playlist, list adapter, audio service, cache load task) lives on the activity, which registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4360$AudioCacheServiceReceiver
extends BroadcastReceiver
{
	/**
	 * Activity whose playlist, adapter and services every branch reads and changes; set once in
	 * the constructor.
	 */
	final Podcast4360 activity;

	public Podcast4360$AudioCacheServiceReceiver(final Podcast4360 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Actions are matched by string equality, so an unknown or null action passes through
		// every branch without effect.
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The list adapter may not exist yet while the playlist is still loading, hence the
			// null check.
			final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if (!"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
				&& !"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// The toast appears only when the deleted URI belongs to this activity's playlist;
			// deletions for other lists are ignored.
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
				final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (stringExtra != null && stringExtra.length() > 0) {
					if (this.activity.playlist != null && this.activity.playlist.indexOf(stringExtra) != -1) {
						Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
				final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
				// A LOADED broadcast for any other file name is ignored; only this podcast's cache
				// file triggers a reload of cache state.
				if (stringExtra != null && stringExtra.equals("Podcast4360_cache.dat")) {
					// The task is stored on the activity so that onStop can cancel it.
					this.activity.cacheLoadTask = new PlaylistLoadTask(this.activity);
					if (this.activity.cacheLoadTask != null) {
						this.activity.cacheLoadTask.execute(new Void[0]);
					}
					final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
				// The cache service's error text is shown as is; a missing or empty message shows
				// nothing.
				final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (stringExtra != null && stringExtra.length() > 0) {
					Toast.makeText(this.activity, stringExtra, Toast.LENGTH_LONG).show();
				}
			}
		}
		else {
			// Reached only for DOWNLOADED or ALREADY_IN_CACHE, because the branch above excludes
			// exactly those two actions.
			final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (stringExtra != null && stringExtra.length() > 0) {
				// -1 means either no playlist or a URI that is not in it, and -1 stops the
				// autoplay below.
				int trackIndex;
				if (this.activity.playlist != null) {
					trackIndex = this.activity.playlist.indexOf(stringExtra);
				}
				else {
					trackIndex = -1;
				}
				if (trackIndex != -1) {
					// Without the AUTOPLAY extra nothing is played. The download-and-play context
					// action sets it to true when it starts the cache service by intent.
					final boolean booleanExtra = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					if (booleanExtra) {
						// The service may not be bound yet. The PLAY intent below is sent anyway,
						// and startAudioService then binds.
						if (this.activity.audioService != null) {
							this.activity.audioService.setPlaylist(this.activity.playlist);
							this.activity.audioService.refresh();
							this.activity.audioService.setActive(true);
						}
						// The play request carries the track's playlist index and player type 2,
						// the same player type that startAudioService and the play button send.
						final Intent intent2 = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.activity, AudioService.class);
						intent2.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
						intent2.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						this.activity.startService(intent2);
						// startAudioService binds only when neither bound nor binding, so calling
						// it after every autoplay causes at most one bind.
						this.activity.startAudioService();
					}
				}
			}
		}
	}
}
