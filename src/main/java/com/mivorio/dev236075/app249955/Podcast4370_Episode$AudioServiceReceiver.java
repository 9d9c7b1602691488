/*
 * Mirrors playback service broadcasts onto the episode screen. State changes are applied only when
 * they come from player type 2 and concern the track this screen shows; otherwise the controls are
 * put back to a stopped look. Position updates move the seek bar and persist the position in the
 * cache, and a track change reloads the screen for the new index.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4370_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4370_Episode episode;

	public Podcast4370_Episode$AudioServiceReceiver(Podcast4370_Episode episode) {
		super();
		this.episode = episode;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int curPlayerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			// ignore state changes from another player type or for another track
			if (curPlayerType != 2 || episode.playlist == null || currentItem == null ||
					episode.playlist.getCurrentIndex() != episode.currentTrack || !currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// A state change for another player or track leaves this screen idle: seek bar at
				// zero, play button shown, timer stopped.
				episode.resetProgress();
				episode.updateButtons(false);
				episode.showTimeView();
			} else {
				// stateName must be the name of a PlaybackState constant, or valueOf throws.
				final PlaybackState newState = PlaybackState.valueOf(stateName);
				episode.updateButtons(newState == PlaybackState.Playing);
				if (newState == PlaybackState.Playing) {
					episode.syncProgress();
					episode.showTimeView();
					episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.PLAYING));
				} else if (newState == PlaybackState.Paused) {
					episode.pauseTimer();
					episode.showStatus(CacheState.PAUSED);
				} else if (newState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.showTimeView();
					episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.STOPPED));
				} else if (newState == PlaybackState.Preparing) {
					episode.showTimeView();
					// show buffering indicator if this is a streaming source
					if (episode.playlist == null)
						return;
					AudioItem item = episode.playlist.getItem(episode.currentTrack);
					if (item != null && item.isRemote()) {
						// Buffering is only announced when the remote item has no cached copy to
						// play from.
						if (episode.audioCache == null || !episode.audioCache.isCached(item.getUri()))
							episode.showStatusText(episode.getString(R.string.buffering));
					}
				}
				// Only a Playing state rechecks whether the go-to-current-track menu item should
				// show.
				if (newState == PlaybackState.Playing)
					episode.updateGotoMenuItem();
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			String itemId = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			boolean isCurrent = episode.isCurrentItem(itemId);
			if (isCurrent) {
				// The position is in milliseconds, matching the seek bar's max set from the track
				// duration, and it is saved to the cache so that reloading the episode restores
				// it.
				int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (episode.audioCache != null)
					episode.audioCache.setPosition(itemId, position);
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// the now-playing text is not shown on this screen
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// A broadcast without an index gives -1; loadTrack is only called when the index
			// differs from the shown track.
			if (trackIndex != episode.currentTrack)
				episode.loadTrack(trackIndex);
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// Playback errors are only shown while the service is bound.
			if (episode.audioService != null)
				episode.showStatus(CacheState.ERROR);
		}

	}
}
