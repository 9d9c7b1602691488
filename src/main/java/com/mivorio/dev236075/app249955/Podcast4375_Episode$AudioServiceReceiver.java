/*
 * Mirrors audio-service broadcasts onto the episode screen. STATE_CHANGED drives the play and
 * pause buttons, seek bar, ticker and status text only when the player type is 2 and the service's
 * current item is the track on screen; otherwise it resets the progress display. POSITION_CHANGED
 * moves the seek bar and stores the position in the cache, TRACK_CHANGED loads the new track, and
 * ERROR sets the error status while the service is bound.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4375_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4375_Episode episode;

	public Podcast4375_Episode$AudioServiceReceiver(Podcast4375_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			// All five must hold: player type 2, a playlist, an item, the playlist's current index
			// equal to the shown track, and the item matching the playlist's current item.
			if (playerType == 2
					&& episode.playlist != null
					&& item != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrackIndex
					&& item.isSameItem(episode.playlist.getCurrentItem())) {
				// STATE must be the name of a PlaybackState constant, or valueOf throws.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing) {
					episode.updateProgress();
					episode.startTicker();
					// resolveStatus lets a cache status override PLAYING; a file the cache holds
					// as DOWNLOADED shows DOWNLOADED, while NONE falls back to PLAYING.
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.PLAYING));
				}
				else if (playbackState == PlaybackState.Paused) {
					episode.stopTicker();
					episode.updateStatusText(CacheState.PAUSED);
				}
				else if (playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.startTicker();
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.STOPPED));
				}
				else if (playbackState == PlaybackState.Preparing) {
					episode.startTicker();
					if (episode.playlist != null) {
						AudioItem currentItem = episode.playlist.getItem(episode.currentTrackIndex);
						// Buffering is shown only for remote tracks the cache does not hold, or
						// when no cache is bound.
						if (currentItem != null && currentItem.isRemote()) {
							if (episode.audioCache == null || !episode.audioCache.isCached(currentItem.getUri())) {
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}

				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.refreshGotoMenuItem();
				}
			}
			else {
				// The broadcast concerns another player or track, so this screen shows zero
				// progress and the play button.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.startTicker();
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (episode.isCurrentTrack(file)) {
				int progress = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(progress);
					episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				}
				// The position is saved even when no seek bar is found.
				if (episode.audioCache != null) episode.audioCache.setPosition(file, progress);
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// Only a different index reloads; loadTrack returns without changes when there is no
			// playlist or no item at that index.
			if (newTrackIndex != episode.currentTrackIndex) episode.loadTrack(newTrackIndex);
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				episode.updateStatusText(CacheState.ERROR);
			}
		}
	}
}
