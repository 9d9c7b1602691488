/*
 * Any click on its view starts playback on the episode, passing the episode's playerType as it
 * stands at click time.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class SeeAllListener implements View.OnClickListener {
	SeeAllListener(final Podcast4361_Episode podcast4361_Episode) {
		this.episode = podcast4361_Episode;
	}

	public void onClick(final View view) {
		// Starts playback in the current playerType.
		this.episode.startPlayback(this.episode.playerType);
	}

	final Podcast4361_Episode episode;
}
