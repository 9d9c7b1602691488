/*
 * Relays playback broadcasts from the audio service to the episode screen. Position ticks move the
 * seek bar and are saved in the cache. State changes switch the play/pause buttons, the timer and
 * the status text. A track change shows the new track, and errors set the error status. The state
 * branch acts only when the broadcast is for this screen's player type and the playlist's current
 * item is the track on screen; any other state change resets the progress display to the play
 * state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4249_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast4249_Episode episode;
	
	/**
	 * Method 'AudioServiceReceiver' 
	 * 
	 */
	public Podcast4249_Episode$AudioServiceReceiver(Podcast4249_Episode episode) {
		this.episode = episode;
	} 

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentFile returns false for a null or empty extra, so ticks without a file are
			// dropped.
			if (episode.isCurrentFile(file)) {
				// The position is in milliseconds and defaults to 0 when the extra is absent. It
				// is also written to the cache, so updateProgress can restore it when the track is
				// shown again.
				int currentPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(currentPosition);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
				}
				
				if (episode.audioCache != null) {
					episode.audioCache.setPosition(file, currentPosition);
				}
				
			}
				
		} else if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			
			String playbackStateString = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");

			// Player type 2 is the value this screen puts on its PLAY intents. The index check and
			// isSameItem together ensure the broadcast concerns the track on screen and not
			// another position in the playlist.
			if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem())) {

				// The state extra is a PlaybackState constant name. For example, "Paused" leads to
				// pauseTimer and the PAUSED status.
				PlaybackState playbackState = PlaybackState.valueOf(playbackStateString);

				episode.updatePlayPauseButtons((playbackState == PlaybackState.Playing));

				if (playbackState == PlaybackState.Playing) {
					
					episode.updateSeekBar();
					episode.startTimer();
					// resolveStatus prefers the cache's own status, so a downloaded file may show
					// DOWNLOADED rather than PLAYING.
					episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING));
					
				} else if (playbackState == PlaybackState.Paused) {
					
					episode.pauseTimer();
					episode.setStatus(CacheState.PAUSED);
					
				} else if (playbackState == PlaybackState.Stopped) {
					
					episode.resetProgress();
					episode.startTimer();
					episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED));
					
				} else if (playbackState == PlaybackState.Preparing) {
					
					episode.startTimer();
					if (episode.playlist != null) {
						AudioItem item = episode.playlist.getItem(episode.trackIndex);
						if (item != null && item.isRemote() && (episode.audioCache == null || episode.audioCache.isCached(item.getUri()) == false)) {
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
					
				}

				// Update the goto item
				if (PlaybackState.valueOf(playbackStateString) == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
				
			} else {
				
				// A state change for another item or player leaves this screen with a reset seek
				// bar and the play button.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.startTimer();
			}
			
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			
			// Nothing to update for now-playing text changes
			
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {

			// Show the selected track on the page
			
			int selectedIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// showTrack is skipped when the reported index is already on screen, which avoids
			// rebuilding the page.
			if (selectedIndex != episode.trackIndex) {
				episode.showTrack(selectedIndex);
			}
			
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			
			// The error status is set only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
			
		}
		
	} 
	
}
