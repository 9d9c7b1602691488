/*
 * Listens for audio-cache broadcasts and mirrors each one onto the episode screen passed to its
 * constructor. Every branch except the cache-loaded one acts only when the broadcast's URI extra
 * equals the episode's current file URL, so events about other tracks are ignored. Matching events
 * refresh the status line, hide the download progress bar when a file lands in the cache, and call
 * updateMenuItems so the download, cancel and delete options follow the cache state. A finished
 * download flagged for autoplay also records PLAYING in the cache service and starts AudioService
 * on the shown track.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4248_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and package-visible fields this receiver reads and writes directly; it
	 * is fixed at construction.
	 */
	final Podcast4248_Episode episode;

	public Podcast4248_Episode$AudioCacheServiceReceiver(Podcast4248_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Cache-loaded event: only the named cache file matters here, and loading it can change
		// which menu options apply, so only the menu is refreshed.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4248_cache.dat"))
			{
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// The null and empty checks come first, so a broadcast without FROM_URI is ignored
			// rather than matched against the empty string that getCurrentFileUrl returns when
			// there is no playlist.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// A fresh download and a file already in the cache are handled alike, since in both
			// cases the audio is now stored locally.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				// The progress bar is looked up on first use and kept in the activity field; the
				// layout may still lack it, hence the second null check.
				if (episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null)
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// Autoplay defaults to false, so a broadcast without the extra only marks the item
				// as downloaded.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				if (autoPlay)
				{
					// Player type 2 is the same value AudioServiceReceiver requires, so the state
					// broadcasts this playback produces reach the episode's controls.
					Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.setStatusText(CacheState.PLAYING);
					// Record the new status, with the playback position when known
					if (fromUri != null && episode.audioCacheService != null && episode.playlist != null)
					{
						// -1 means an unbound audio service or a service on another track. Then
						// only the status is stored and the saved position is kept.
						int position = episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
						if (position != -1)
						{
							episode.audioCacheService.setPositionAndStatus(fromUri, position, CacheState.PLAYING);
						}
						else
						{
							episode.audioCacheService.setStatus(fromUri, CacheState.PLAYING);
						}
					}
					// startAudioService both starts the service and binds it when not yet bound,
					// so this receiver never binds on its own.
					audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrack);
					audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					episode.startAudioService(audioIntent);
				}
				else
				{
					episode.setStatusText(CacheState.DOWNLOADED);
					// Record the new status, with the playback position when known
					if (fromUri != null && episode.audioCacheService != null && episode.playlist != null)
					{
						// Same rule as the autoplay branch: the live position is stored only when
						// the bound audio service reports this very URI as playing; otherwise only
						// the status changes.
						int position = episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
						if (position != -1)
						{
							episode.audioCacheService.setPositionAndStatus(fromUri, position, CacheState.DOWNLOADED);
						}
						else
						{
							episode.audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				if (episode.handler != null)
				{
					// The deleted message stays for 4500 ms before a CacheServiceStateRunnable,
					// built with this receiver, runs on the activity's handler.
					episode.handler.postDelayed(new CacheServiceStateRunnable(this), 4500);
				}
				// The episode activity serves as the toast's context, so the toast uses the
				// activity's theme.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				episode.setStatusText(CacheState.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty error text is shown through the error_message format string; a
				// missing or empty one falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					episode.setStatusText(CacheState.ERROR);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// Status changes carry the URL under the FILE extra, not FROM_URI as the other cache
			// events do.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				String statusString = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				if (statusString != null)
				{
					// valueOf needs the exact name of a CacheState constant; any other string
					// throws IllegalArgumentException out of onReceive.
					CacheState status = CacheState.valueOf(statusString);
					episode.setStatusText(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
