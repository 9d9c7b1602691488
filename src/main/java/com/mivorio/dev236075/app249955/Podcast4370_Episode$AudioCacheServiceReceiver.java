/*
 * Keeps the episode screen in step with broadcasts from the audio cache service. Each action is
 * matched by its string, and nearly every branch first checks that the broadcast's URI equals the
 * activity's current URI, so events for other episodes change nothing. The receiver reads and
 * writes the activity's package-visible fields (downloadProgress, audioCache, audioService,
 * playlist, handler) directly. It relies on the activity's helpers to redraw the status text and
 * menu items.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4370_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the activity creates and registers this receiver in onStart and
	 * drops it in onStop.
	 */
	final Podcast4370_Episode episode;

	public Podcast4370_Episode$AudioCacheServiceReceiver(Podcast4370_Episode episode) {
		super();
		this.episode = episode;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// A cache load only matters when it is the file this screen saves in onStop, so other
		// cache files are ignored.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			final String cacheName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			if (cacheName != null && cacheName.equals("Podcast4370_cache.dat"))
				episode.updateMenuItems();
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// Missing or empty URIs are rejected before the comparison, because getCurrentUri
			// returns an empty string when no playlist is held.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
				episode.updateMenuItems();
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (from != null && from.length() > 0) {
				if (from.equals(episode.getCurrentUri())) {
					// The progress bar is looked up lazily and may be absent from the layout, so
					// both the lookup and the hide are guarded.
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuItems();
					// With AUTOPLAY set, a finished download goes straight to playback: the PLAY
					// intent names the current track and player type 2, the only type whose state
					// changes the service receiver accepts.
					if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
						final Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.showStatus(CacheState.PLAYING);
						if (episode.audioCache != null && episode.playlist != null) {
							// -1 means no service is bound, or a service on another track. Then only
							// the status is set, and the stored position is kept.
							int duration = -1;
							// The position is only taken from the service when it is playing this
							// same URI, since otherwise it would belong to another track.
							if (episode.audioService != null && from.equals(episode.audioService.getPlayingUri()))
								duration = episode.audioService.getPosition();
							if (duration != -1)
								episode.audioCache.setPositionAndStatus(from, duration, CacheState.PLAYING);
							else
								episode.audioCache.setStatus(from, CacheState.PLAYING);
						}
						serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrack);
						serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						episode.startAudioService(serviceIntent);
					} else {
						// Without autoplay the item is marked DOWNLOADED, keeping any live
						// position the service holds for it, as the autoplay branch does.
						episode.showStatus(CacheState.DOWNLOADED);
						if (episode.audioCache != null && episode.playlist != null) {
							int size = -1;
							if (episode.audioService != null && from.equals(episode.audioService.getPlayingUri()))
								size = episode.audioService.getPosition();
							if (size != -1)
								episode.audioCache.setPositionAndStatus(from, size, CacheState.DOWNLOADED);
							else
								episode.audioCache.setStatus(from, CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// The deleted notice is shown, and 4.5 seconds later a PlaybackStateRunnable built
				// from this receiver runs on the activity's handler; with no handler nothing is
				// scheduled.
				episode.showStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null)
					episode.handler.postDelayed(new PlaybackStateRunnable(this), 4500L);
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheState.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			final String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentUri())) {
				final String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty error message from the cache is shown in the status line; otherwise
				// the generic ERROR label is used.
				if (message != null && message.length() > 0)
					episode.showStatusText(context.getString(R.string.error_message, message));
				else
					episode.showStatus(CacheState.ERROR);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
				String statusName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				if (statusName != null) {
					// The STATUS extra must be the exact name of a CacheState constant, since
					// valueOf throws IllegalArgumentException for any other string.
					CacheState status = CacheState.valueOf(statusName);
					episode.showStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
