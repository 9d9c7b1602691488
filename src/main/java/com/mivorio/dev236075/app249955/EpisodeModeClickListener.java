package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Passes the current streamMode to startPlayback; the clicked view is ignored.
 */
final class EpisodeModeClickListener implements View.OnClickListener {
	final Podcast4371_Episode episode;
	
	EpisodeModeClickListener(Podcast4371_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void onClick(View v) {
		Podcast4371_Episode.startPlaybackFor(episode, episode.streamMode);
	}
}
