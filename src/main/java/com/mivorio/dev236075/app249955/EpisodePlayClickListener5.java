/*
 * Click handler that calls pausePlayback on the episode screen; the byte constructor argument is
 * ignored.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener5 implements View.OnClickListener {

	private EpisodePlayClickListener5(Podcast4254_Episode episode) {
		this.episode = episode;
	}

	EpisodePlayClickListener5(Podcast4254_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		episode.pausePlayback();
	}

	final Podcast4254_Episode episode;
}
