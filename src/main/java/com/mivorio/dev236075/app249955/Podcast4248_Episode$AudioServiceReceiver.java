/*
 * Listens for playback broadcasts from AudioService and keeps the episode's play/pause buttons,
 * seek bar, time display and status line in step with them. A state change counts only when it
 * comes from player type 2 and the playlist's current item is the track this screen shows; any
 * other state change resets the controls to a stopped look. Position broadcasts move the seek bar
 * and save the position in the cache service, and track changes switch the screen to the new
 * index.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4248_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4248_Episode episode;

	public Podcast4248_Episode$AudioServiceReceiver(Podcast4248_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
		{
			String playbackStateString = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM"); 
			// All five checks must pass: player type 2, a playlist, an item in the broadcast, the
			// playlist's current index equal to the shown track, and that item being the same one.
			// For example, if track 3 plays while track 5 is shown, the else branch resets the
			// display.
			if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrack && currentItem.isSameItem(episode.playlist.getCurrentItem()))
			{
				// The STATE extra must name a PlaybackState constant; a null or unknown string
				// makes valueOf throw.
				PlaybackState playbackState = PlaybackState.valueOf(playbackStateString);
				episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing)
				{
					episode.updateSeekBar();
					episode.startProgressTimer();
					// A cache status other than NONE, such as DOWNLOADED or STREAMING, is shown
					// instead of the plain PLAYING label.
					episode.setStatusText(episode.getStatusOrDefault(episode.getCurrentFileUrl(), CacheState.PLAYING));
				}
				else if (playbackState == PlaybackState.Paused)
				{
					episode.pauseProgressTimer();
					episode.setStatusText(CacheState.PAUSED);
				}
				else if (playbackState == PlaybackState.Stopped)
				{
					episode.resetSeekBar();
					episode.startProgressTimer();
					episode.setStatusText(episode.getStatusOrDefault(episode.getCurrentFileUrl(), CacheState.STOPPED));
				}
				else if (playbackState == PlaybackState.Preparing)
				{
					episode.startProgressTimer();
					if (episode.playlist != null)
					{
						AudioItem playlistItem = episode.playlist.getItem(episode.currentTrack);
						// Buffering is shown only for a downloadable item that is not in the
						// cache, or whenever the cache service is unbound.
						if (playlistItem != null && playlistItem.isDownloadable() && (episode.audioCacheService == null || !episode.audioCacheService.isCached(playlistItem.getUri())))
						{
							episode.setStatusMessage(episode.getString(R.string.buffering));
						}
					}
				}
				
				if (PlaybackState.valueOf(playbackStateString) == PlaybackState.Playing)
				{
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				// We are on the wrong item, or playlist is null, or item is null
				episode.resetSeekBar();
				episode.updatePlayPauseButtons(false);
				episode.startProgressTimer();
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			// isCurrentFile rejects null and empty names, so positions for other files are neither
			// shown nor stored.
			if (episode.isCurrentFile(filename))
			{
				int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					// getSeekBar has just filled the seekBar field, so the field can be used
					// directly here.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (episode.audioCacheService != null)
				{
					// Storing the position lets restoreSeekPosition and updateSeekBar show it
					// again when the audio service is no longer playing this file.
					episode.audioCacheService.setPosition(filename, position);
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// nothing to update
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action))
		{
			int index = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
			// A missing extra gives -1. Redrawing happens only when the index differs from the
			// shown track, so a broadcast for the track already on screen changes nothing.
			if (index != episode.currentTrack)
			{
				episode.showTrack(index);
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action))
		{
			// The error label is shown only while the audio service is bound.
			if (episode.audioService != null)
			{
				episode.setStatusText(CacheState.ERROR);
			}
		}
	}
}
