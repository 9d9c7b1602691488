/*
 * Applies user drags on the episode seek bar. The audio seek happens only when the service is on
 * this playlist and track, while the time label and the cached position for the current URL always
 * follow the drag.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class PodcastSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast4372_Episode episode;
	
	PodcastSeekListener(Podcast4372_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (fromUser && episode.audioService != null) {
			boolean matchingPlaylist = (episode.playlist != null &&
					episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
			// matchingTrack requires matchingPlaylist, so an equal index on another playlist does
			// not seek.
			boolean matchingTrack = (matchingPlaylist && 
					episode.audioService.getTrackIndex() == episode.trackIndex);
			if (matchingTrack)
				episode.audioService.seekTo(progress);		
			
			episode.setTimeCurrent(
					TimeFormatter.formatMillis(progress));
			
			if (episode.audioCache != null) {
				episode.audioCache.setPosition(
						episode.getCurrentUrl(), progress);
			}
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}	
}
