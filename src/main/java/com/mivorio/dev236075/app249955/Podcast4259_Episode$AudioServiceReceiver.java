/*
 * Keeps the episode screen's play controls in step with audio-service broadcasts. State changes
 * drive the play/pause buttons, the ticker and the status text. Position changes move the seek bar
 * and store the position in the cache. A track change switches the shown track. All work goes
 * through the screen's package-visible fields and methods, so the receiver only dispatches.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4259_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast4259_Episode episode;
	
	public Podcast4259_Episode$AudioServiceReceiver(Podcast4259_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			// A missing player type reads as 0, which fails the type-2 test below and so resets
			// the screen.
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem playingItem = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			// Acts only on player type 2, the type this screen sends. It also requires the
			// playlist's current index to be the shown track and the playing item to match the
			// playlist's current item. Anything else resets the screen to its not-playing look.
			if (playerType == 2 && episode.playlist != null
					&& playingItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex
					&& playingItem.isSameItem(episode.playlist.getCurrentItem())) {
				// valueOf throws for a null or unknown state name.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);
				episode.showPlayPauseButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing) {
					episode.updateProgressBar();
					episode.startTicker();
					// Shows the cache's own status for the track, falling back to PLAYING when the
					// cache is unbound or reports NONE; a DOWNLOADED track keeps showing
					// DOWNLOADED while it plays.
					episode.showStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheState.PLAYING));
				} else if (playbackState == PlaybackState.Paused) {
					episode.stopTicker();
					episode.showStatus(CacheState.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.startTicker();
					episode.showStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheState.STOPPED));
				} else if (playbackState == PlaybackState.Preparing) {
					episode.startTicker();
					if (episode.playlist != null) {
						AudioItem curItem = episode.playlist.getItem(episode.currentTrackIndex);
						if (curItem != null && curItem.isDownloadable()) {
							if (episode.audioCache == null || !episode.audioCache.isCached(curItem.getUri())) {
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}
				// The goto-track item is refreshed only for Playing, after the per-state handling
				// above.
				if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
					episode.updateGotoTrackItem();
				}
			} else {
				episode.resetProgress();
				episode.showPlayPauseButtons(false);
				episode.startTicker();
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentTrack rejects null or empty names, so a broadcast without FILE is ignored.
			if (episode.isCurrentTrack(file)) {
				int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				// getSeekBar fills the seekBar field if needed, which is why the next line can use
				// the field directly.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (episode.audioCache != null) {
					episode.audioCache.setPosition(file, position);
				}
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now-playing text is not shown on this screen
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			int index = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// A missing extra gives -1, which is passed to showTrack unless the screen's index is
			// also -1.
			if (index != episode.currentTrackIndex) {
				episode.showTrack(index);
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the service reference is set.
			if (episode.audioService != null) {
				episode.showStatus(CacheState.ERROR);
			}
		}
	}
}
