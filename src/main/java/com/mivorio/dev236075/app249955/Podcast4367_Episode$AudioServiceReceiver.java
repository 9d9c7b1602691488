package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the {@link AudioService}.
 */
public class Podcast4367_Episode$AudioServiceReceiver extends BroadcastReceiver {
	public Podcast4367_Episode$AudioServiceReceiver(Podcast4367_Episode episode) {
		this.episode = episode;
	}
	
	/**
	 * Episode being controlled.
	 */
	final Podcast4367_Episode episode;

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			String stateValue = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int playerTypeValue = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			// A match requires player type 2, a playlist, a broadcast item, the playlist's current
			// index equal to the shown track, and the broadcast item being the playlist's current
			// item.
			boolean isMatch = (playerTypeValue == 2) && (episode.playlist != null) && (currentItem != null) && (episode.playlist.getCurrentIndex() == episode.currentTrackIndex) &&
					(currentItem.isSameItem(episode.playlist.getCurrentItem()));
			if (isMatch) {
				// Set the status string based on state.
				PlaybackState state = PlaybackState.valueOf(stateValue);
				
				// Update the buttons.
				episode.updatePlayButtons(state == PlaybackState.Playing);
				
				if (state == PlaybackState.Playing) {
					// Start updating the seek bar.
					episode.updateSeekBar();
					episode.startTimer();
					episode.setStatus(episode.statusOr(episode.getCurrentUri(), CacheState.PLAYING));
				}
				else if (state == PlaybackState.Paused) {
					episode.pauseTimer();
					episode.setStatus(CacheState.PAUSED);
				}
				else if (state == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.startTimer();
					episode.setStatus(episode.statusOr(episode.getCurrentUri(), CacheState.STOPPED));
				}
				else if (state == PlaybackState.Preparing) {
					// Show buffering message.
					episode.startTimer();
					if (episode.playlist != null) {
						AudioItem playingItem = episode.playlist.getItem(episode.currentTrackIndex);
						if ((playingItem != null) && playingItem.isDownloadable()) {
							if ((episode.audioCacheService == null) || !episode.audioCacheService.isCached(playingItem.getUri())) {
								// Not loading or cached, display status.
								episode.showStatus(episode.getString(R.string.buffering));
							}
						}
					}
				}			

				// Update the Goto current item button visibility.
				PlaybackState newState = PlaybackState.valueOf(stateValue);
				// Only the Playing state refreshes the goto item.
				if (newState == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			}
			else {
				// Any non-matching state change resets this screen to idle: zero progress, play
				// button shown, repeating task stopped.
				episode.resetProgress();
				episode.updatePlayButtons(false);
				episode.startTimer();				
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (episode.isCurrentFile(currentUri)) {
				// Update the seek bar.
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				
				// Record the position in the cache service so a playhead position can be displayed correctly when paused.
				if (episode.audioCacheService != null) {
					episode.audioCacheService.setPosition(currentUri, seekPosition);
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			int newIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// The track reloads only when the index changes. A missing index gives -1, which
			// loadTrack ignores unless the playlist has an item there.
			if (newIndex != episode.currentTrackIndex) {
				// Reload the current item.
				episode.loadTrack(newIndex);
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// Errors are shown only while the audio service is bound.
			if (episode.audioService != null) {
				// Change state to error.
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
}
