/*
 * Holds only the episode. Because the mode is fetched inside onClick, a mode changed after setup
 * still applies to the next click.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Plays the episode in the screen's play mode, read at click time.
 */
final class PlayClickListener implements View.OnClickListener {
	final PlayableEpisode episode;

	PlayClickListener(PlayableEpisode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View v) {
		episode.playTrack(episode.getPlayMode());
	}
}
