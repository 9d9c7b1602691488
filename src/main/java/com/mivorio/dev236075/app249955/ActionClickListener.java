/*
 * Click handler that asks the episode screen to play its track, passing the episode's current
 * streamMode value.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final Podcast4246_Episode episode;

	ActionClickListener(Podcast4246_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		episode.playTrack(episode.streamMode);
	}
}
