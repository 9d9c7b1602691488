/*
 * Mirrors the audio playback service's broadcasts onto the episode screen. State changes update
 * the play and pause buttons, the status and the blink timer only when the broadcast is about this
 * screen's track on player type 2; otherwise the playback controls are reset. Position updates
 * move the seek bar and the time label, and they are also written into the cache service so the
 * position can be restored later. Track changes redisplay the screen for the new index, and
 * service errors set the ERROR status.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

// AudioService BroadcastReceiver
public class Podcast4364_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and methods the receiver reads and updates; it is set once in the
	 * constructor.
	 */
	final Podcast4364_Episode activity;
	
	public Podcast4364_Episode$AudioServiceReceiver(Podcast4364_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			// State changed
			String stateName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			// Defaults to 0 when absent, which fails the check for player type 2 and resets the
			// controls.
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			// All four tests must pass: player type 2, a playlist, an item in the broadcast, and
			// the service's current index and item equal to the shown track. Otherwise the
			// broadcast concerns another track, so the controls show a stopped state.
			if (playerType == 2 &&
				activity.playlist != null && audioItem != null &&
				activity.playlist.getCurrentIndex() == activity.trackIndex &&
				audioItem.isSameItem(activity.playlist.getCurrentItem()))
			{
				// valueOf requires stateName to be an exact PlaybackState constant name.
				activity.applyPlaybackState(PlaybackState.valueOf(stateName));
				// Only a switch to Playing can change whether the go-to-current-track item should
				// show, so the menu is refreshed only then.
				if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
					activity.updateMenuVisibility();
				}
			} else {
				activity.resetSeekBar();
				activity.setPlayButtonState(false);
				activity.stopTimer();
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			// Position changed
			final String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentTrack rejects null, empty or other-track URIs, so positions from other
			// episodes never move this seek bar.
			if (activity.isCurrentTrack(file)) {
				// Positions are in milliseconds, matching the seek bar maximum set as duration
				// times 1000 in showTrack.
				int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				SeekBar seekBar = activity.getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(position);
					// Update the time displayed
					activity.setCurrentTime(TimeFormatter.formatMillis(position));
				}

				// Store seek position in cache service
				if (activity.audioCacheService != null) {
					// Persisting every tick lets restoreSeekPosition and updateSeekBar resume from
					// the last reported position when the screen is reopened.
					activity.audioCacheService.setPosition(file, position);
				}
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now playing text changed
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changed
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// A missing index gives -1, which differs from any shown index and is passed to
			// showTrack; showTrack does nothing if the playlist has no item there.
			if (newTrackIndex != activity.trackIndex) {
				activity.showTrack(newTrackIndex);
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// The ERROR status is shown only while the audio service is bound.
			if (null != activity.audioService) {
				activity.showCacheStatus(CacheState.ERROR);
			}
		}
	}
}
