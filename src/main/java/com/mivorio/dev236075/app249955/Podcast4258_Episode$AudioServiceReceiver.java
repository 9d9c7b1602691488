package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioService state, position, track and error broadcasts to the episode screen.
 */
public class Podcast4258_Episode$AudioServiceReceiver extends BroadcastReceiver {
		final Podcast4258_Episode episode;

		public Podcast4258_Episode$AudioServiceReceiver(Podcast4258_Episode act) {
			episode = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
				// Update button visibility; only the state of the currently playing list/track
				// affects this activity's UI

				final String stateStr = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");

				final int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
				final AudioItem item = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");

				// Ensure the broadcast is for the playlist that this activity is managing

				boolean thisPlaylist = (playerType == 2
						&& episode.playlist != null
						&& item != null
						&& episode.playlist.getCurrentIndex() == episode.currentTrack
						&& item.isSameItem(episode.playlist.getCurrentItem()));


				if (thisPlaylist) {
					// PlaybackState.valueOf throws for a null or unknown state string.
					PlaybackState state = PlaybackState.valueOf(stateStr);
					episode.updateButtons(state == PlaybackState.Playing);

					if (state == PlaybackState.Playing) {
						episode.updatePlaybackUi();
						episode.showTimerView();
						episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING));

					}
					else if (state == PlaybackState.Paused) {
						episode.showPausedUi();

						episode.showStatus(CacheState.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						episode.resetProgress();
						episode.showTimerView();

						episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED));
					}
					else if (state == PlaybackState.Preparing) {
						episode.showTimerView();
						if (episode.playlist != null) {
							AudioItem pItem = episode.playlist.getItem(episode.currentTrack);
							if (pItem != null && pItem.isRemote()) {
								// Remote audio - show the "buffering" message unless the cache has the item

								if (episode.audioCache == null || !episode.audioCache.isCached(pItem.getUri())) {
									episode.setStatusText(episode.getString(R.string.buffering));
								}
							}
						}
					}

					// The goto menu item is refreshed only when playback starts.
					if (PlaybackState.valueOf(stateStr) == PlaybackState.Playing) {
						episode.updateGotoMenu();
					}
				}
				else {
					// Broadcast is about another item; reset the playback controls

					episode.resetProgress();
					// Any broadcast about another item or player clears the progress and shows the
					// play button.
					episode.updateButtons(false);
					episode.showTimerView();
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");

				if (episode.isCurrentFile(uri)) {
					// Only change the seek bar position if this notification is for the current file

					final int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);

					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
					}

					// Store the latest known position for the item in the audio cache

					if (episode.audioCache != null) {
						// Storing every position lets updatePlaybackUi and updateProgressFor
						// restore it after the service moves on or the screen restarts.
						episode.audioCache.setPosition(uri, position);
					}
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
				// Show the track the service switched to

				final int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);

				// The same index is ignored, so the displayed track is not redrawn. A missing
				// extra gives -1.
				if (trackIndex != episode.currentTrack) {
					episode.showTrack(trackIndex);
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				// Errors are shown only while the service is bound.
				if (episode.audioService != null) {
					episode.showStatus(CacheState.ERROR);
				}
			}
		}
	}
