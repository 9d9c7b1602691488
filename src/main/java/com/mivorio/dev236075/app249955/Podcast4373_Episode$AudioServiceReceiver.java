/*
 * Reacts to player broadcasts from the audio service for the episode screen passed to its
 * constructor. A state change is applied only when it comes from player type 2 and concerns the
 * shown track, matched both by playlist index and by AudioItem.isSameItem; any other state change
 * zeroes the progress display and shows the play button. Position broadcasts for the current URL
 * move the seek bar and time label and update the position saved in the cache, and a track change
 * loads the new index through changeTrack.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4373_Episode$AudioServiceReceiver extends BroadcastReceiver
		{
		final Podcast4373_Episode activity;

		public Podcast4373_Episode$AudioServiceReceiver(Podcast4373_Episode episode)
			{
			activity = episode;
			}

		@Override
		public void onReceive(Context context, Intent intent)
			{
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
				{
				String stateStr = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);				
				AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");

				// Is the state change for the current player and item?
				if (playerType==2 && 
					activity.playlist!=null && 
					item!=null && 
					activity.playlist.getCurrentIndex()==activity.currentTrackIndex && 
					item.isSameItem(activity.playlist.getCurrentItem()))
					{
					// valueOf needs the STATE extra to be the exact name of a PlaybackState
					// constant, otherwise it throws.
					final PlaybackState newState = PlaybackState.valueOf(stateStr);
					
					// Update buttons, seek bar and status
					Podcast4373_Episode.onPlaybackStateChanged(activity, newState);
					// updateGotoMenu compares playlist.getCurrentIndex() with currentTrackIndex;
					// the two are equal in this branch, so a visible Go-to-current item gets
					// hidden.
					if (newState==PlaybackState.Playing)
						activity.updateGotoMenu();
					}
				else
					{
					// This is for another track or player...
					activity.resetProgress();
					// Resetting first means the display shows 0:00 rather than another track's
					// position.
					Podcast4373_Episode.showPlayButton(activity);
					activity.startTicker();
					}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
				{
				String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
				// Is this for the current URL?
				if (activity.isCurrentUrl(url))
					{
					// Get new seek position
					int seekPos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					// Update progress bar
					if (activity.getSeekBar()!=null)
						{
						activity.seekBar.setProgress(seekPos);
						activity.setCurrentTime(TimeFormatter.formatMillis(seekPos));
						}
					// Save current progress
					if (activity.cacheService!=null)
						{
						activity.cacheService.setPosition(url, seekPos);
						}
					}
				}
			else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
				// Nothing to update
				}
			else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action))
				{
				// A missing index extra gives -1, which still reaches changeTrack unless the
				// screen is also at -1; loadTrack changes nothing when the playlist has no item at
				// that index.
				int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);

				// Has track changed?
				if (trackIndex != activity.currentTrackIndex)
					{
					// Update UI
					Podcast4373_Episode.changeTrack(activity, trackIndex);
					}
				}
			else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action))
				{
				// The ERROR status is shown only while an audio service is bound.
				if (activity.audioService!=null)
					Podcast4373_Episode.updateStatus(activity, CacheState.ERROR);
				}
			}
		}
