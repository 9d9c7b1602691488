/*
 * Starts playback on a click by calling the episode's static play helper with the episode's
 * current play mode.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener8 implements View.OnClickListener {
	final Podcast4360_Episode episode;

	PlayClickListener8(Podcast4360_Episode episodeParam) {
		this.episode = episodeParam;
	}

	@Override
	public final void onClick(View v) {
		Podcast4360_Episode.play(this.episode, this.episode.playMode);
	}
}
