/*
 * Each run flips the podcast screen's current-time view between visible and invisible, so repeated
 * runs make it blink; a null view makes the run do nothing.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable {

	PodcastBlinkRunnable2(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.trackInfoRequested)
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			else
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			podcast.trackInfoRequested = !podcast.trackInfoRequested;
		}
	}

	final Podcast4256 podcast;
}
