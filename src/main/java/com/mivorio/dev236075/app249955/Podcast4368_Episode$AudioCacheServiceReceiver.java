/*
 * Keeps the episode screen in step with the audio cache service by matching each broadcast action
 * in turn. Most branches act only when the intent's uri equals the episode's current uri, so
 * events for other episodes are ignored. Matching events refresh the status line, the download
 * progress bar and the menu, using methods and fields of the episode it holds. When a finished or
 * already cached download carries the autoplay flag, PLAYING is recorded in the cache and
 * AudioService is started on the displayed track.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4368_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose package-private fields (downloadProgress, cacheService, audioService,
	 * playlist, handler, currentTrackIndex) this receiver reads and writes directly; set once in
	 * the constructor.
	 */
	final Podcast4368_Episode episode;

	public Podcast4368_Episode$AudioCacheServiceReceiver(Podcast4368_Episode paramPodcast4368_Episode) {
		this.episode = paramPodcast4368_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED counts only when the filename equals the cache file the episode saves in onStop;
		// a null or other filename is ignored.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			if ((filename != null) && (filename.equals("Podcast4368_cache.dat"))) {
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// Null or empty uris never match, so no menu refresh happens for them.
			if ((uri != null) && (uri.length() > 0) && (uri.equals(this.episode.getCurrentUri()))) {
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(this.episode.getCurrentUri()))) {
				// The progress bar is looked up lazily and cached in the episode's field; if the
				// layout has no such view, hiding it is skipped.
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}
				this.episode.updateMenuItems();
				// A missing extra reads as false, so playback starts only when the intent asks for
				// autoplay.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				if (autoPlay) {
					// The PLAY request carries the displayed track index and player type 2, like
					// the one playTrack builds, but without a SEEK_TO extra.
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
					this.episode.setStatusText(CacheState.PLAYING);
					// The cache record is written only with a bound cache service and a loaded
					// playlist; otherwise only the on-screen status changes.
					if ((uri != null) && (this.episode.cacheService != null) && (this.episode.playlist != null)) {
						// -1 means no position is known because the audio service is unbound, or a
						// service on another track. Only the status is stored then, keeping the
						// earlier saved position.
						int seekTo = -1;
						if ((this.episode.audioService != null) && (uri.equals(this.episode.audioService.getPlayingUri()))) {
							seekTo = this.episode.audioService.getPosition();
						}
						if (seekTo != -1) {
							this.episode.cacheService.setPositionAndStatus(uri, seekTo, CacheState.PLAYING);
						}
						else {
							this.episode.cacheService.setStatus(uri, CacheState.PLAYING);
						}
					}
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.episode.currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					this.episode.startAudioService(playIntent);
				}
				else {
					// Without autoplay the item is marked DOWNLOADED, storing the service's
					// position too when the service is on this uri.
					this.episode.setStatusText(CacheState.DOWNLOADED);
					if ((uri != null) && (this.episode.cacheService != null) && (this.episode.playlist != null)) {
						int seekTo = -1;
						if ((this.episode.audioService != null) && (uri.equals(this.episode.audioService.getPlayingUri()))) {
							seekTo = this.episode.audioService.getPosition();
						}
						if (seekTo != -1) {
							this.episode.cacheService.setPositionAndStatus(uri, seekTo, CacheState.DOWNLOADED);
						}
						else {
							this.episode.cacheService.setStatus(uri, CacheState.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// An item that was already cached gets exactly the same handling as a finished
			// download, so autoplay behaves alike in both cases.
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(this.episode.getCurrentUri()))) {
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}
				this.episode.updateMenuItems();
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				if (autoPlay) {
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
					this.episode.setStatusText(CacheState.PLAYING);
					if ((uri != null) && (this.episode.cacheService != null) && (this.episode.playlist != null)) {
						int seekTo = -1;
						if ((this.episode.audioService != null) && (uri.equals(this.episode.audioService.getPlayingUri()))) {
							seekTo = this.episode.audioService.getPosition();
						}
						if (seekTo != -1) {
							this.episode.cacheService.setPositionAndStatus(uri, seekTo, CacheState.PLAYING);
						}
						else {
							this.episode.cacheService.setStatus(uri, CacheState.PLAYING);
						}
					}
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.episode.currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					this.episode.startAudioService(playIntent);
				}
				else {
					this.episode.setStatusText(CacheState.DOWNLOADED);
					if ((uri != null) && (this.episode.cacheService != null) && (this.episode.playlist != null)) {
						int seekTo = -1;
						if ((this.episode.audioService != null) && (uri.equals(this.episode.audioService.getPlayingUri()))) {
							seekTo = this.episode.audioService.getPosition();
						}
						if (seekTo != -1) {
							this.episode.cacheService.setPositionAndStatus(uri, seekTo, CacheState.DOWNLOADED);
						}
						else {
							this.episode.cacheService.setStatus(uri, CacheState.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(this.episode.getCurrentUri()))) {
				this.episode.setStatusMessage(context.getString(R.string.status_deleted));
				if (this.episode.handler != null) {
					// The deleted message stays for 4.5 s before EpisodeStateRunnable2 runs.
					this.episode.handler.postDelayed(new EpisodeStateRunnable2(this), 4500L);
				}
				Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(this.episode.getCurrentUri()))) {
				this.episode.setStatusText(CacheState.CANCELLED);
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(this.episode.getCurrentUri()))) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if ((message != null) && (message.length() > 0)) {
					// A non-empty error text is formatted into the error_message string; a null or
					// empty one falls back to the ERROR state label.
					this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[]{message}));
				}
				else {
					this.episode.setStatusText(CacheState.ERROR);
				}
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Unlike the other cache actions, this one carries its uri in the FILE extra.
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if ((uri != null) && (uri.length() > 0) && (uri.equals(this.episode.getCurrentUri()))) {
				String statusString = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				if (statusString != null) {
					// STATUS must hold a CacheState constant name; Enum.valueOf throws
					// IllegalArgumentException for any other text.
					CacheState state = CacheState.valueOf(statusString);
					this.episode.setStatusText(state);
					this.episode.updateMenuItems();
				}
			}
		}
	}
}
