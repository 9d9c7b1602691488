/*
 * Mirrors audio-service broadcasts onto the episode screen it was built with. STATE_CHANGED
 * updates the buttons, seek bar, progress animation and status only when the event is for player
 * type 2 and the playlist's current item is the track this screen shows; any other state change
 * resets the seek bar and shows the play button. POSITION_CHANGED moves the seek bar and saves the
 * position in the cache for the shown track, TRACK_CHANGED loads a different track into the
 * screen, and ERROR sets the error status while an audio service is bound.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4247_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4247_Episode episode;

	public Podcast4247_Episode$AudioServiceReceiver(final Podcast4247_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
            final String stateName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
            
            final AudioItem item = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");

            // All conditions must hold: the right player type, a playlist, an item in the
            // broadcast, and the playlist's current index and item both matching the shown track.
            // Example: the playlist is at index 3 while the screen shows index 5, so the else
            // branch runs.
            if (playerType == 2 && episode.playlist != null && item != null &&
            		episode.playlist.getCurrentIndex() == episode.currentTrackIndex &&
            		item.isSameItem(episode.playlist.getCurrentItem())) {	            
            	// valueOf throws when the STATE extra is missing or is not a PlaybackState name.
            	final PlaybackState state = PlaybackState.valueOf(stateName);				            	
            	
	            episode.updatePlayPauseButtons(state == PlaybackState.Playing);
            	
				if (state == PlaybackState.Playing) {
	    			episode.syncPlaybackUi();

	    			episode.startProgressAnimation();
	    			
    				// resolveStatus keeps a more specific cache status such as DOWNLOADED and uses
    				// PLAYING only when the cache reports NONE or is not bound.
    				episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING));
				} else if (state == PlaybackState.Paused) {
	    			episode.stopProgressAnimation();
	    			
    				episode.showStatus(CacheState.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					episode.resetSeekBar();
	    			episode.startProgressAnimation();
	    			
    				episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED));
				} else if (state == PlaybackState.Preparing) {
	    			episode.startProgressAnimation();

	    			if (episode.playlist != null) {
	    				final AudioItem i2 = episode.playlist.getItem(episode.currentTrackIndex);
	    				
	    				// "Buffering" shows only for a downloadable item the cache has not stored;
	    				// with no cache service bound, the item is treated as not cached.
	    				if (i2 != null && i2.isDownloadable()) {
			    			if (episode.cacheService == null || !episode.cacheService.isCached(i2.getUri())) 
			    				episode.showStatusText(episode.getString(R.string.buffering));
	    				}
	    			}
				}  				
				
				// The go-to-current-track entry is rechecked only for Playing, after the status
				// and buttons are set.
				if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
					episode.updateGotoMenu();
				}
			} else {
				// The event belongs to another player type or another track, so this screen shows
				// a stopped look with the seek bar at zero.
				episode.resetSeekBar();
				episode.updatePlayPauseButtons(false);
    			episode.startProgressAnimation();
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			final String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
				
			// isCurrentTrack rejects null or empty names, so a broadcast without FILE changes
			// nothing.
			if (episode.isCurrentTrack(file)) {
				final int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
									
	            // getSeekBar fills the seekBar field on first use, which is why the next line can
	            // use the field directly.
	            if (episode.getSeekBar() != null) {
	        		episode.seekBar.setProgress(position);
	        		
	        		episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
	            }
	            
	            if (episode.cacheService != null) {
	            	episode.cacheService.setPosition(file, position);
	            }
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			final int track = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			
			// A missing index arrives as -1; the track loads only when it differs from the shown
			// index, so repeated broadcasts for the same track do not rebuild the views.
			if (track != episode.currentTrackIndex) {
				episode.loadTrack(track);				
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action) && episode.audioService != null) {
			episode.showStatus(CacheState.ERROR);
		}
	}		
}
