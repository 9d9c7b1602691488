/*
 * Click handler that starts playback on the episode screen in that screen's current playMode.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener3 implements View.OnClickListener {

	private EpisodeActionClickListener3(Podcast4254_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored.
	 */
	EpisodeActionClickListener3(Podcast4254_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View view) {
		episode.startPlayback(episode.playMode);
	}

	final Podcast4254_Episode episode;

}
