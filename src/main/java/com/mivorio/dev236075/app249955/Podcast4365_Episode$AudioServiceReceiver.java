/*
 * Mirrors playback service broadcasts onto a Podcast4365_Episode screen. A state change goes
 * through applyPlaybackState only when it comes from player type 2 and the service's current item
 * is the track this screen shows. Any other state change resets the screen to a stopped look.
 * Position updates move the seek bar and store the position in the cache, and a track change makes
 * the screen load the new track.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**********************************************************************************************************************
 * Used to receive broadcasts from the audio service while the activity is running.
 **********************************************************************************************************************
 */
public class Podcast4365_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose seek bar, buttons and status this receiver drives.
	 */
	final Podcast4365_Episode episode;
	
	public Podcast4365_Episode$AudioServiceReceiver(Podcast4365_Episode episode) {
		this.episode = episode;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(intentAction)) {
            String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
            AudioItem playingItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
            
            // All five conditions must hold: player type 2, a playlist, a current item in the
            // broadcast, the playlist's current index equal to the displayed index, and that item
            // matching the broadcast's. STATE must name a PlaybackState constant for valueOf to
            // accept it.
            if(playerType == 2 && episode.playlist != null && playingItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && playingItem.isSameItem(episode.playlist.getCurrentItem())) {
            	Podcast4365_Episode.applyPlaybackState(episode, PlaybackState.valueOf(state));
                
                // Update the visibility of the Go To Current Track menu item since the current track can change during playback
            	if(PlaybackState.valueOf(state) == PlaybackState.Playing) {
            		episode.updateGotoTrackItem();
            	}
            } else {
            	// For another player or another track, the seek bar goes back to 0:00, the play
            	// button shows and the current time stops blinking.
            	episode.resetSeekBar();
            	Podcast4365_Episode.showPlayButton(episode);
            	episode.startProgressTimer();
            	
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(intentAction)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if(episode.isCurrentFile(file)) {
            	int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
            	if(episode.getSeekBar() != null) {
            		// The seekBar field is used directly only after getSeekBar has returned it
            		// non-null.
            		episode.seekBar.setProgress(position);
            		episode.setCurrentTime(TimeFormatter.formatMillis(position));
            	}
            	
            	if(episode.audioCache != null) {
            		// The stored position is what updateCachedPosition restores the next time this
            		// track is loaded.
            		episode.audioCache.setPosition(file, position);
            	}
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
        	
        } else if("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(intentAction)) {
        	int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
        	// A broadcast for the track already on screen is ignored, so the same views are not
        	// reloaded.
        	if(trackIndex != episode.currentTrackIndex) {
        		Podcast4365_Episode.selectTrack(episode, trackIndex);
        	}
        }else if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(intentAction)) {
        	// The error label appears only while the screen is bound to the audio service.
        	if(episode.audioService != null) {
        		Podcast4365_Episode.showCacheState(episode, CacheState.ERROR);
        	}
        }
    }
}
