/*
 * Mirrors playback broadcasts from AudioService onto the episode screen. A state change updates
 * the play/pause buttons, the ticker and the status text, but only when the service's player type
 * is 2 and its current item is the track on screen. Any other case resets progress and shows the
 * play button. Position changes move the seek bar and store the position in the cache, so
 * loadTrack and setupSeekBar can restore it later. Track changes load the new index, and errors
 * are shown while the service is bound.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4250_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose fields and package-private helpers each branch calls. It is set once when
	 * onStart creates the receiver.
	 */
	final Podcast4250_Episode episode; 
	
	public Podcast4250_Episode$AudioServiceReceiver(final Podcast4250_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			// PLAYER_TYPE defaults to 0 when absent, so such broadcasts fall through to the reset
			// branch. Only type 2, the value this activity sends in its PLAY and START intents, is
			// handled in full.
			final int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			// The service's current item travels as a Parcelable. It is compared by isSameItem
			// against the playlist item rather than by reference.
			final AudioItem currentTrackInService = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			
			if (playerType == 2 && episode.playlist != null && currentTrackInService != null) {
				final int nowPlayingTrackIndex = episode.playlist.getCurrentIndex();

				//We check this first in case we've switched views				
				boolean isCurrentTrack = nowPlayingTrackIndex == episode.currentTrack && currentTrackInService.isSameItem(episode.playlist.getCurrentItem()) == true;
				
				if (isCurrentTrack) {				
					// Enum valueOf throws NullPointerException if the STATE extra is missing and
					// IllegalArgumentException if it is not a PlaybackState name.
					PlaybackState ps = PlaybackState.valueOf(state);
										
					episode.updatePlayPauseButtons(ps == PlaybackState.Playing);			
					
					if (ps == PlaybackState.Playing) {
						episode.setupSeekBar();
		                episode.startTicker();
						// resolveState prefers whatever status the cache has recorded for the URI.
						// PLAYING is shown only when the cache reports NONE or is unbound.
						episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheState.PLAYING));
					} else if (ps == PlaybackState.Paused) {
		                episode.stopTicker();
		                episode.showStatus(CacheState.PAUSED);
					} else if (ps == PlaybackState.Stopped) {
		                episode.resetProgress();
		                episode.startTicker();		                
						// As for playing, a recorded cache status such as DOWNLOADED wins over
						// STOPPED. A STOPPED result is then shown as blank text by showStatus.
						episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheState.STOPPED));
					} else if (ps == PlaybackState.Preparing) {
		                episode.startTicker();

						// Buffering text is shown only for a remote item that is not in the cache,
						// or when the cache is unbound. Local, asset and cached items leave the
						// existing status text alone.
						boolean showBuffering = false;
						
						if (episode.playlist != null) {
							AudioItem ai = episode.playlist.getItem(episode.currentTrack);
							
							if (ai != null) {
								if (ai.isRemote() == true) {
									if (episode.audioCache == null || episode.audioCache.isCached(ai.getUri()) == false) {
										showBuffering = true;
									}
								}
							}
						}
						
						if (showBuffering) {
							final String buffering = episode.getString(R.string.buffering);
							
							episode.showStatusText(buffering);
						}
					}
					
					// The goto-current-track menu item is recomputed only while playing.
					// updateGotoCurrentItem invalidates the menu only if its visibility actually
					// changes.
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						episode.updateGotoCurrentItem();
					}
				} else {
					// Same player and playlist, but a different track is current, so this screen
					// shows a stopped, reset state.
					episode.resetProgress();
					episode.updatePlayPauseButtons(false);
	                episode.startTicker();
				}
			} else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
                episode.startTicker();
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			final String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentTrack returns false for a null or empty FILE extra, so position updates for
			// other items are dropped.
			final boolean isCurrent = episode.isCurrentTrack(file);

			if (isCurrent) {
				final int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				
				// getSeekBar looks up and stores the view when needed. After it returns non-null,
				// the field is safe to use.
				if (episode.getSeekBar() != null) {
	                episode.seekBar.setProgress(position);
	                // Positions are in milliseconds. The seek bar's max is set in milliseconds as
	                // well, by loadTrack (duration × 1000) and setupSeekBar.
	                episode.setCurrentTime(TimeFormatter.formatMillis(position));				                
				}

				if (episode.audioCache != null) {
					// The position is stored per file so that updateProgressFor and setupSeekBar
					// can restore it the next time this track is shown.
					episode.audioCache.setPosition(file, position);
				}
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing extra gives -1. That never equals a loaded track unless none is loaded,
			// and loadTrack returns early when the playlist has no item at the index.
			final int index = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);

			if (index != episode.currentTrack) {
				episode.loadTrack(index);
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// Errors are only shown while the activity holds the bound service, which onStop
			// clears to null.
			if (episode.audioService != null) {
				episode.showStatus(CacheState.ERROR);
			}
 	    }
	}
}
