/*
 * Handles user drags on the episode seek bar. The new progress is sent to the audio service only
 * when it holds this playlist and track. The time label and the cached position for the current
 * file are updated in either case. Progress changes made by code are ignored.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final Podcast4366_Episode episode;

	SeekChangeListener(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// from touch event only

		if (fromUser && episode.audioService != null)
		{
			// if playlist does not match system, player status related only to cache
			boolean listMatches = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean trackMatches = listMatches && episode.audioService.getTrackIndex() == episode.currentTrackIndex;

			if (trackMatches)
			{
				episode.audioService.seekTo(progress);
			}

			// The label and cache follow the drag even while another track plays, so this file's
			// stored resume point changes.
			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));

			if (episode.audioCacheService != null)
			{
				episode.audioCacheService.setPosition(episode.getCurrentFileUrl(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
