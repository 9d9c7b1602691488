/*
 * Turns broadcasts from the audio cache service into status text, menu changes and playback on the
 * episode screen it was built with. Each handled action first reads a URL or file extra and acts
 * only when it equals the episode's current file URL, so broadcasts about other tracks leave the
 * screen alone; the LOADED case instead matches a fixed cache file name. A finished or already
 * cached download either starts playback through the audio service when the AUTOPLAY extra is set,
 * or records the downloaded state. Both paths show the status and store it through the episode's
 * saveCacheStatus.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4366_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, menus and services every branch reads and updates.
	 */
	final Podcast4366_Episode episode;

	public Podcast4366_Episode$AudioCacheServiceReceiver(Podcast4366_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			// Files were loaded from disk
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only the cache file that the episode's onStop saves under this same name refreshes
			// the menu; loads of any other cache file are ignored.
			if (filename != null
					&& filename.equals("Podcast4366_cache.dat")) {
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// Started downloading
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// The empty-URL test comes before the equality test because getCurrentFileUrl returns
			// an empty string when no playlist is loaded, and two empty strings would otherwise
			// match.
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				episode.updateDownloadMenuItems();
			}					
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
			|| "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				// The progress bar is hidden before the menu refresh, so a finished or already
				// cached file no longer shows download progress.
				Podcast4366_Episode.hideDownloadProgress(episode);
				episode.updateDownloadMenuItems();
				// AUTOPLAY defaults to false, so a broadcast without the extra only marks the file
				// as downloaded.
				if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
					// PLAY intent for the track shown, carrying the same player type value that
					// the audio service receiver requires before it applies a state change.
					Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					Podcast4366_Episode.setStatusTextFor(episode, CacheState.PLAYING);
					// The PLAYING status is shown and stored before the service is started.
					Podcast4366_Episode.saveCacheStatus(episode, fromUrl, CacheState.PLAYING);
					i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrackIndex);
					i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					Podcast4366_Episode.startAudioServiceFor(episode, i);
				} else {
					Podcast4366_Episode.setStatusTextFor(episode, CacheState.DOWNLOADED);
					Podcast4366_Episode.saveCacheStatus(episode, fromUrl, CacheState.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			// Deleted item
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The "deleted" message stays for 4500 ms before StatusClearer2 runs.
					episode.handler.postDelayed(new StatusClearer2(this), 4500);
				}
				// The toast does not depend on the handler, so it appears even when no delayed
				// clearing is scheduled.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				Podcast4366_Episode.setStatusTextFor(episode, CacheState.CANCELLED);
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty error text from the broadcast is shown through the error_message
				// format; otherwise the generic ERROR label is used.
				if (errorMessage != null
						&& errorMessage.length() > 0) {
					String message = context.getString(R.string.error_message, errorMessage);
					episode.setStatusMessage(message);
				} else {
					Podcast4366_Episode.setStatusTextFor(episode, CacheState.ERROR);
				}
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Cached file status changed
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// Unlike the other branches, this one matches on the FILE extra rather than FROM_URI.
			if (file != null
					&& file.length() > 0
					&& file.equals(episode.getCurrentFileUrl())) {
				String statusName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				if (statusName != null) {
					// STATUS must be the exact name of a CacheState constant, because valueOf
					// throws IllegalArgumentException for any other name.
					CacheState status = CacheState.valueOf(statusName);
					Podcast4366_Episode.setStatusTextFor(episode, status);
					episode.updateDownloadMenuItems();
				}
			}
		}
	}

}
