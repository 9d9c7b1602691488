/*
 * Applies audio service broadcasts to the episode screen: playback state, position, track changes
 * and errors. A state change is only shown as real playback when the player type is 2 and the
 * service's current item is the track on screen. Any other state change resets the screen to a
 * stopped, not-playing look. Position updates move the seek bar and are also written to the cache,
 * so the position survives leaving the screen. A track change reloads the screen only when the new
 * index differs from the track shown.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4369_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen this receiver updates through its package-visible fields and methods.
	 */
	final Podcast4369_Episode activity;
	
	public Podcast4369_Episode$AudioServiceReceiver(Podcast4369_Episode that) {
		activity = that;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(actionName)) {
			String stateName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");

			// Any mismatch means the broadcast is not about the track shown. For example, if the
			// playlist's current index is 5 while the screen shows track 3, the seek bar goes to
			// zero and the play button is shown.
			if (playerType != 2 || activity.playlist == null || currentItem == null || activity.playlist.getCurrentIndex() != activity.currentTrack || !currentItem.isSameItem(activity.playlist.getCurrentItem())) {
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.startBuffering();
			} else {
				// stateName must be the exact name of a PlaybackState constant for this lookup to
				// succeed.
				PlaybackState state = PlaybackState.valueOf(stateName);
				activity.updatePlayPauseButtons(state == PlaybackState.Playing);
	
				if (state == PlaybackState.Playing) {
					activity.updateProgress();
					activity.startBuffering();
					// resolveStatus keeps a cache status such as DOWNLOADED when the cache has
					// one, and only falls back to PLAYING when the cache reports NONE.
					activity.updateStatus(activity.resolveStatus(activity.getCurrentUri(), CacheState.PLAYING));
				} else if (state == PlaybackState.Paused) {
					activity.stopBuffering();
					activity.updateStatus(CacheState.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					activity.resetProgress();
					activity.startBuffering();
					activity.updateStatus(activity.resolveStatus(activity.getCurrentUri(), CacheState.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					activity.startBuffering();
					if (activity.playlist != null) {
						AudioItem item = activity.playlist.getItem(activity.currentTrack);
						// Buffering text appears only for downloadable items that are not in the
						// cache, or when no cache is bound, since a cached file is read locally.
						if (item != null && item.isDownloadable() && (activity.audioCache == null || !activity.audioCache.isCached(item.getUri()))) {
							activity.setStatusText(activity.getString(R.string.buffering));
						}
					}
				}
				
				// Only a Playing state can make the "go to current track" item relevant, so the
				// goto item is refreshed just then.
				if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
					activity.updateGotoItem();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(actionName)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentFile rejects null or empty names, so a broadcast without a file is ignored.
			if (activity.isCurrentFile(file)) {
				int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if (activity.getSeekBar() != null) {
					// Positions are milliseconds, the same unit loadTrack uses when it sets the
					// seek bar maximum to duration times 1000.
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (activity.audioCache != null) {
					// The stored position is what restoreSeekPosition and updateProgress show
					// later, when the service is not on this track.
					activity.audioCache.setPosition(file, position);
				}
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionName)) {
			// Nothing to update on this screen.
		} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(actionName)) {
			int currentTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// The track is reloaded only when the index differs, which avoids rebuilding every
			// view for the track already shown.
			if (currentTrackIndex != activity.currentTrack) {
				activity.loadTrack(currentTrackIndex);
			}
		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(actionName)) {
			if (activity.audioService != null) {
				// The error status is shown only while the audio service is bound.
				activity.updateStatus(CacheState.ERROR);
			}
		}
	}
}
