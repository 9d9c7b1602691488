/*
 * Forwards every click on its view to the episode's pausePlayback, whichever view was clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayButtonListener2 implements View.OnClickListener {

	PlayButtonListener2(final Podcast4361_Episode podcast4361_Episode) {
		this.episode = podcast4361_Episode;
	}

	public void onClick(final View view) {
		this.episode.pausePlayback();
	}

	final Podcast4361_Episode episode;
}
