/*
 * Each run flips the episode's current-time text between visible and invisible, so repeated runs
 * make it blink; a null view makes the run do nothing.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable5 implements Runnable {

	EpisodeBlinkRunnable5(Podcast4254_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.pendingFlag)
				episode.currentTimeText.setVisibility(View.VISIBLE);
			else
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			episode.pendingFlag = !episode.pendingFlag;
		}
	}

	final Podcast4254_Episode episode;
}
