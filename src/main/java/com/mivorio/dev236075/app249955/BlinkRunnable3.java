/*
 * Runnable that flips the podcast screen's current-time label between visible and invisible on
 * each run.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	final Podcast4246 podcast;

	BlinkRunnable3(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeText != null) {
			// A true blinkState shows the label before the flip, so consecutive runs alternate.
			if (podcast.blinkState) podcast.currentTimeText.setVisibility(View.VISIBLE);
			else podcast.currentTimeText.setVisibility(View.INVISIBLE);
			podcast.blinkState = !podcast.blinkState;
		}
	}
}
