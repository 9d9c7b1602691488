/*
 * Receives playback broadcasts from the audio service and keeps the episode screen's play and
 * pause buttons, seek bar, status text and status blinking in step with them. A state change is
 * applied only when it comes from player type 2 and names the playlist's current item while that
 * item is the track on screen. Any other state change just resets the screen to a non-playing
 * look. Position updates go to the seek bar and are saved in the cache, a track change moves the
 * screen to the new index, and an error shows the error status while the service is bound.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4246_Episode$AudioServiceReceiver
	extends BroadcastReceiver {

	final Podcast4246_Episode episode;
	
	public Podcast4246_Episode$AudioServiceReceiver(Podcast4246_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
		{
			// Get state
			String stateText = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			// Get player type
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);

			// The item arrives as a Parcelable so that isSameItem can compare it with the
			// playlist's current item.
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			
			// Only react to the player state of the track shown
			boolean matchesTrackAndPlaylist = 
					(playerType == 2 &&
					episode.playlist != null && item != null &&
					episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameItem(episode.playlist.getCurrentItem()));
			
			if(matchesTrackAndPlaylist)
			{
				// The state text is parsed only once the event is known to belong to this track.
				// It must be a PlaybackState constant name.
				PlaybackState state = PlaybackState.valueOf(stateText);
				episode.updatePlayPauseButtons(state == PlaybackState.Playing);
				if(state == PlaybackState.Playing)
				{
					episode.updateProgress();
					episode.startStatusBlink();
					// resolveStatus keeps the cache's own status for the URL, for example
					// DOWNLOADED. It falls back to PLAYING only when the cache reports NONE or is
					// not bound.
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING));
				}
				else if(state == PlaybackState.Paused)
				{
					episode.stopStatusBlink();
					episode.showStatus(CacheState.PAUSED);
				}
				else if(state == PlaybackState.Stopped)
				{
					episode.resetProgress();
					episode.startStatusBlink();
					episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED));
				}
				else if(state == PlaybackState.Preparing)
				{
					episode.startStatusBlink();
					// Display status message if not loading from cache
					if(episode.playlist != null)
					{
						AudioItem audioItem = episode.playlist.getItem(episode.trackIndex);
						// Buffering is shown only for remote items that are not cached yet. With
						// no cache service bound, an item is treated as uncached.
						if(audioItem != null && audioItem.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(audioItem.getUri())))
							episode.setStatusMessage(episode.getString(R.string.buffering));
					}
				}
				// The goto-track menu entry is refreshed only when playback of this track reaches
				// Playing.
				if(PlaybackState.valueOf(stateText) == PlaybackState.Playing)
					episode.updateGotoItem();
			}
			else
			{
				// Not matching media player so just update UI
				episode.resetProgress();
				// Buttons are set to the non-playing look because the broadcast describes some
				// other player or track.
				episode.updatePlayPauseButtons(false);
				episode.startStatusBlink();
			}
		}
		else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
		{
			// Get file name
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			
			// If file name matches current track then update position
			if(episode.isCurrentFile(file))
			{
				// The position is in milliseconds, the same unit as the seek bar's max. The value
				// is also stored in the cache so the track can resume there later.
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				
				// Save position
				if(episode.cacheService != null)
					episode.cacheService.setPosition(file, seekPosition);
			}
		}
		else if("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Now-playing text is not shown on this screen
		}
		else if("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action))
		{
			// The index defaults to -1 when the extra is missing. Only an index that differs from
			// the shown track calls showTrack, so repeated broadcasts for the same track do not
			// redraw the screen.
			int index = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			if(index != episode.trackIndex)
				episode.showTrack(index);
		}
		else if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action))
		{
			// The error is shown only while the audio service is bound.
			if(episode.audioService != null)
			{
				episode.showStatus(CacheState.ERROR);
			}
		}
	}
}
