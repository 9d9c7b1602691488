/*
 * Applies user drags on the episode seek bar. It seeks the audio service only when the service is
 * on this playlist and track. It always updates the time label and stores the position in the
 * cache service for the current URL.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast4371_Episode episode;
	
	EpisodeSeekListener(Podcast4371_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (fromUser && episode.audioService != null) {
			boolean cuePlaylist = (episode.playlist != null &&
				episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
			
			boolean matchingPlaylist = (cuePlaylist && 
				episode.audioService.getTrackIndex() == episode.trackIndex);
			
			if (matchingPlaylist)
				episode.audioService.seekTo(progress);
			
			// The label and the cached position follow the drag even when the service plays
			// another track, so the position is saved for this episode's URL.
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			
			if (episode.cacheService != null) {
				episode.cacheService.setPosition(
						episode.getCurrentUrl(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
	
}
