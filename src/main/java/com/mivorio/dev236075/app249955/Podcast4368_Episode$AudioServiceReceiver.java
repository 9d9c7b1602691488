/*
 * Reflects audio service broadcasts on the episode screen. Playback state changes switch the
 * play/pause buttons and the ticker and update progress and status; position updates move the seek
 * bar and save the position in the cache; track changes load the new track. State changes count
 * only for player type 2 on the displayed track, and any other state broadcast resets the progress
 * and shows the play button.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4368_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver updates; its package-private fields are used directly.
	 */
	final Podcast4368_Episode episode;

	public Podcast4368_Episode$AudioServiceReceiver(Podcast4368_Episode paramPodcast4368_Episode) {
		this.episode = paramPodcast4368_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int type = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
			// All five checks must pass: player type 2, a loaded playlist, an item in the intent,
			// the playlist's current index equal to the displayed track, and the same item. For
			// example, with the playlist on track 4 while the screen shows track 2, the else
			// branch runs.
			if ((type == 2) && (this.episode.playlist != null) && (currentItem != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex) && (currentItem.isSameItem(this.episode.playlist.getCurrentItem()))) {
				PlaybackState state = PlaybackState.valueOf(stateString);
				this.episode.updatePlayPauseButtons(state == PlaybackState.Playing);
				if (state == PlaybackState.Playing) {
					this.episode.updateProgress();
					this.episode.startTicker();
					// resolveStatus keeps a cache state such as DOWNLOADED instead of the plain
					// PLAYING label; PLAYING shows only when the cache reports NONE or is unbound.
					this.episode.setStatusText(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheState.PLAYING));
				}
				else if (state == PlaybackState.Paused) {
					this.episode.stopTicker();
					this.episode.setStatusText(CacheState.PAUSED);
				}
				else if (state == PlaybackState.Stopped) {
					this.episode.resetProgress();
					this.episode.startTicker();
					this.episode.setStatusText(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheState.STOPPED));
				}
				else if (state == PlaybackState.Preparing) {
					this.episode.startTicker();
					if (this.episode.playlist != null) {
						AudioItem audioItem = this.episode.playlist.getItem(this.episode.currentTrackIndex);
						// Buffering is shown for remote items that are not cached yet, or when the
						// cache service is unbound and caching cannot be checked.
						if ((audioItem != null) && (audioItem.isRemote()) && (
								(this.episode.cacheService == null) || (!this.episode.cacheService.isCached(audioItem.getUri()))))
						{
							this.episode.setStatusMessage(this.episode.getString(R.string.buffering));
						}
					}
				}
				// After a Playing update the go-to-track menu item is re-evaluated.
				if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
					this.episode.updateGotoTrackItem();
				}
			}
			else {
				this.episode.resetProgress();
				this.episode.updatePlayPauseButtons(false);
				this.episode.startTicker();
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentTrack rejects null, empty and non-matching files, so positions for other
			// tracks are dropped.
			if (this.episode.isCurrentTrack(file)) {
				int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if (this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(position);
					this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				if (this.episode.cacheService != null) {
					// Each reported position is stored so restoreSavedProgress and updateProgress
					// can show it later.
					this.episode.cacheService.setPosition(file, position);
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// now-playing text is not shown on this screen
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// A broadcast for the track already shown does not reload it.
			if (trackIndex != this.episode.currentTrackIndex) {
				this.episode.loadTrack(trackIndex);
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			// The error label is shown only while the audio service is bound.
			if (this.episode.audioService != null) {
				this.episode.setStatusText(CacheState.ERROR);
			}
		}
	}
}
