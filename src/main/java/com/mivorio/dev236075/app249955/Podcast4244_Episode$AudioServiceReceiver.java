/*
 * Keeps the episode screen in step with the audio service's broadcasts about playback state,
 * position ticks, track changes and errors. State changes are applied only when the player type is
 * 2 and the playlist's current index and item are the ones shown; any other state broadcast resets
 * the shown progress and shows the play button. Position ticks move the seek bar and are written
 * to the cache service as the item's saved position.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4244_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4244_Episode episode;
    
    public Podcast4244_Episode$AudioServiceReceiver(Podcast4244_Episode pEpisode) {
        this.episode = pEpisode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		final String intentAction = intent.getAction();
		if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(intentAction)) {
			final String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			final int type = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			
			// Type 2 is the player type this activity sends in its START and PLAY intents; the
			// extra defaults to 0, so broadcasts without it fall to the reset branch. isSameItem
			// also requires the broadcast's item to match the playlist's current item.
			if(type == 2 && episode.playlist != null && currentItem != null &&
			        episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// The STATE extra must be a PlaybackState constant name; enum valueOf throws on
				// any other string, including null.
				final PlaybackState playbackState = PlaybackState.valueOf(state);
				episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
                if(playbackState == PlaybackState.Playing) {
                	episode.updateSeekBar();

                	episode.startTimeTicker();
					// resolveStatus keeps a status the cache knows for this uri and falls back to
					// PLAYING only when the cache reports NONE or is unbound.
					episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.PLAYING));
                } else if(playbackState == PlaybackState.Paused) {
                	episode.stopTimeTicker();
                	episode.setStatus(CacheState.PAUSED);
                } else if(playbackState == PlaybackState.Stopped) {
                	// Stopped resets the shown position to zero, then shows the cached status or
                	// STOPPED.
                	episode.resetProgress();

                	episode.startTimeTicker();
                	episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.STOPPED));
                } else if(playbackState == PlaybackState.Preparing) {
                	episode.startTimeTicker();
                	if(episode.playlist != null) {
                	    final AudioItem item = episode.playlist.getItem(episode.trackIndex);
                	    // Buffering is shown only for downloadable items that are not in the
                	    // cache, or when no cache service is bound to ask.
                	    if(item != null && item.isDownloadable() && (episode.cacheService == null || !episode.cacheService.isCached(item.getUri()))) {
	                	    episode.showStatusText(episode.getString(R.string.buffering));
                	    }
                	}
				}
				if(PlaybackState.valueOf(state) == PlaybackState.Playing) {
		            episode.updateGotoItem();
				}
            } else {
                // For other players or other tracks the shown progress goes back to 0:00 and the
                // play button is shown.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startTimeTicker();
			}
		} else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(intentAction)) {
			final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if(episode.isCurrentItem(filename)) {
	            // The seek position defaults to 0 when the extra is missing; getSeekBar fills the
	            // seekBar field, so the field is non-null inside the block.
	            final int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
	            if(episode.getSeekBar() != null) {
	                episode.seekBar.setProgress(position);
	                episode.setCurrentTime(TimeFormatter.formatMillis(position));
	            }
	            if(episode.cacheService != null) {
	                // Each tick is stored so that showTrack and updateSeekBar can restore the
	                // position later through getPosition.
	                episode.cacheService.setPosition(filename, position);
	            }
            }
		} else if("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			// nothing shown for the now-playing text
		} else if("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(intentAction)) {
            final int track = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
            // A missing extra gives -1; the screen switches only when the service's track differs
            // from the shown one.
            if(track != episode.trackIndex) {
                episode.showTrack(track);
            }
		} else if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(intentAction)) {
		    // Errors change the status only while the audio service is bound.
		    if(episode.audioService != null) {
		        episode.setStatus(CacheState.ERROR);
		    }
		}
    }
}
