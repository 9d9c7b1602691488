/*
 * Pauses playback on the Podcast4360_Episode screen when the view it is set on is clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PauseClickListener5 implements View.OnClickListener {
	final Podcast4360_Episode episode;

	PauseClickListener5(Podcast4360_Episode episodeParam) {
		this.episode = episodeParam;
	}

	@Override
	public final void onClick(View v) {
		this.episode.pausePlayback();
	}
}
