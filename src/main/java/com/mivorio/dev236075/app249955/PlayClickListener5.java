/*
 * Click handler that calls pausePlayback on the episode screen whenever its view is clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener5 implements View.OnClickListener {
	final Podcast4246_Episode episode;

	PlayClickListener5(Podcast4246_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		episode.pausePlayback();
	}
}
