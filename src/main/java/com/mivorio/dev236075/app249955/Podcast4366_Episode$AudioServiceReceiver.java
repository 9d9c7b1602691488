/*
 * Keeps the episode screen's play and pause buttons, seek bar and track display in step with
 * broadcasts from the audio service. State changes are applied only when they concern the track
 * shown; any other state change puts the screen into its not-playing look. Position broadcasts
 * move the seek bar and are also stored as the file's position in the cache service. Track changes
 * make the screen show the new track.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4366_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4366_Episode episode;

	public Podcast4366_Episode$AudioServiceReceiver(Podcast4366_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			// Only react when the broadcast concerns the track shown here
			boolean isCurrent = playerType == 2
					&& episode.playlist != null
					&& item != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrackIndex
					&& item.isSameItem(episode.playlist.getCurrentItem());
			if (isCurrent) {
				// STATE must be a PlaybackState constant name, since valueOf throws on null or
				// unknown names; a Playing state also refreshes whether the go-to-current-track
				// item is shown.
				Podcast4366_Episode.applyPlaybackState(episode, PlaybackState.valueOf(state));
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGotoMenuItem();
				}
			} else {
				// Assume not playing
				episode.resetProgress();
				Podcast4366_Episode.showPlayButton(episode);
				episode.stopTimeBlink();
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentFile rejects null and empty names, so a broadcast without FILE changes
			// nothing.
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// Positions are milliseconds: the value is formatted with formatMillis and
					// then stored unchanged in the cache service.
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				if (episode.audioCacheService != null) {
					episode.audioCacheService.setPosition(file, position);
				}
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// A missing TRACK_INDEX reads as -1; the track is redrawn only when the index differs
			// from the one shown, so repeated broadcasts for the same track do nothing.
			if (trackIndex != episode.currentTrackIndex) {
				Podcast4366_Episode.showTrackFor(episode, trackIndex);
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// The error is shown only while audioService is set, and onStop sets it back to null.
			if (episode.audioService != null) {
				Podcast4366_Episode.setStatusTextFor(episode, CacheState.ERROR);
			}
		}
	}

}
