/*
 * Runnable that toggles the episode screen's current-time label between visible and invisible on
 * each run.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable2 implements Runnable {
	final Podcast4246_Episode episode;

	EpisodeBlinkRunnable2(Podcast4246_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			// cacheBound is the toggle flag here: when true, the label is shown before the flip,
			// so consecutive runs alternate.
			if (episode.cacheBound) episode.currentTimeText.setVisibility(View.VISIBLE);
			else episode.currentTimeText.setVisibility(View.INVISIBLE);
			episode.cacheBound = !episode.cacheBound;
		}
	}
}
