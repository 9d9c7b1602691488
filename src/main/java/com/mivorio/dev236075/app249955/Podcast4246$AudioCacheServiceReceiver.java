/*
 * Turns broadcasts from the audio cache service into updates on the podcast activity it holds. A
 * status change, or the load of this podcast's cache file, redraws the list, and the file load
 * also starts cache cleanup. A finished or already cached download starts playback of the matching
 * track when the request asked for autoplay. A deletion of a track in this playlist is shown as a
 * toast, and so is an error message. The handlers that read a URI, file name or error message
 * first check that the extra is present.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4246$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose list, playlist and services each broadcast acts on; the activity
	 * registers this receiver in onStart and unregisters it in onStop.
	 */
	final Podcast4246 podcast;

	public Podcast4246$AudioCacheServiceReceiver(final Podcast4246 podcast) {
		super();
		this.podcast = podcast;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is the one bindList installs, so the BaseAdapter cast holds; it is null
			// until the first bind, which the check covers.
			final BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				final Playlist playlist = this.podcast.playlist;
				// -1 means not found, and it also stands in when the activity has no playlist yet,
				// so both cases skip playback below.
				int trackIndex = -1;
				if (playlist != null) {
					trackIndex = playlist.indexOf(fromUri);
				}
				final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				// Playback needs both a track that belongs to this playlist and the AUTOPLAY
				// extra, which defaults to false; a download requested without autoplay only
				// changes cache state.
				if (trackIndex != -1 && autoPlay) {
					if (this.podcast.audioService != null) {
						// The service gets this activity's playlist before the PLAY request so
						// that the track index refers to the same list; when the service is not
						// bound, only the start intent and the bind that follows reach it.
						this.podcast.audioService.setPlaylist(this.podcast.playlist);
						this.podcast.audioService.refresh();
						this.podcast.audioService.setActive(true);
					}
					final Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.podcast, AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
					// Player type 2 is the same value bindAudioService sends with its START
					// request.
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					this.podcast.startService(playIntent);
					this.podcast.bindAudioService();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				final Playlist playlist = this.podcast.playlist;
				int trackIndex = -1;
				if (playlist != null) {
					trackIndex = playlist.indexOf(fromUri);
				}
				// Only deletions of tracks in this playlist are announced; URIs from other
				// playlists are ignored.
				if (trackIndex != -1) {
					Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Loads of any other cache file are ignored, so cleanup starts only after this
			// podcast's own cache index is in memory.
			if (filename != null && filename.equals("Podcast4246_cache.dat")) {
				this.podcast.startCacheCleanup();
				final BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(this.podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
