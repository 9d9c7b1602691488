/*
 * Keeps the episode screen in step with the playback service. A state change is applied to the
 * controls only when it comes from player type 2 and the playlist's current item is the track on
 * screen; any other state change resets the bar to zero, shows the play button and starts the
 * position timer. Position broadcasts for the shown path move the bar and time label and save the
 * position in the cache, and a track change reloads the page when the index differs.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver implementation, receives playback status change broadcasts from the AudioService.
 */
public class Podcast4245_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4245_Episode episode;

	public Podcast4245_Episode$AudioServiceReceiver(Podcast4245_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			
			// Example: playlist current index 4, page showing track 4 and the extra's item
			// matching it gives true; the same broadcast while the page shows track 2 gives false.
			boolean isForCurrentTrack =
				playerType != 2 ?
				false : 
					episode.playlist != null && currentItem != null &&
					episode.playlist.getCurrentIndex() == episode.trackIndex &&
					currentItem.isSameItem(episode.playlist.getCurrentItem());
			
			if (isForCurrentTrack) {
				// The STATE extra must hold an exact PlaybackState name for valueOf to succeed.
				Podcast4245_Episode.applyPlaybackState(episode, PlaybackState.valueOf(state));
				
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGotoItem();
				}				
				
			} else {
				episode.resetSeek();
				
				Podcast4245_Episode.resetPlayControls(episode);
				
				episode.startPositionTimer();
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");

			if (episode.isCurrentPath(filename)) {

				int currentPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(currentPosition);
	
					// format time elapsed
					String currentPositionString = TimeFormatter.formatMillis(currentPosition);
					episode.setCurrentTime(currentPositionString);
				}

				if (episode.audioCache != null) {
					// Saving here lets refreshSize restore this position when the page is shown
					// again.
					episode.audioCache.setPosition(filename, currentPosition);
				}
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			if (newTrackIndex != episode.trackIndex) {
				Podcast4245_Episode.showTrack(episode, newTrackIndex);
			}
				
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// The ERROR label is shown only while the service is bound to the activity.
			if (episode.audioService != null) {
				Podcast4245_Episode.setStatusText(episode, CacheState.ERROR);
			}
		}
	}
}
