package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Every click goes straight to pausePlayback, with no check of the current state.
 */
final class EpisodePlayClickListener implements View.OnClickListener {
	final Podcast4371_Episode episode;
	
	EpisodePlayClickListener(Podcast4371_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
