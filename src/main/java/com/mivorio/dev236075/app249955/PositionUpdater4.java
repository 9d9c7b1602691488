/*
 * Refreshes the episode seek bar and time label from the audio service while it is playing or
 * paused. While playing, it reposts positionUpdater after 1000 ms. The position is shown only when
 * the service holds this playlist and this track; otherwise the bar keeps its cache-based value.
 */
package com.mivorio.dev236075.app249955;

final class PositionUpdater4 implements Runnable
{
	final Podcast4366_Episode episode;

	PositionUpdater4(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	@Override
	public final void run()
	{
		if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
		{
			// if playlist does not match system, player status related only to cache
			boolean listMatches = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
			boolean trackMatches = listMatches && episode.audioService.getTrackIndex() == episode.currentTrackIndex;

			if (trackMatches)
			{
				int position = episode.audioService.getPosition();

				// Zero or negative positions display as progress 0 and 0:00.
				if (position > 0)
				{
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTimeText("0:00");
				}
			}

			// keep updating while playing
			if (episode.audioService.isPlaying())
			{
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
			}
		}
	}
}
