/*
 * Toggles the visibility of a Podcast4361_Episode's current-time text each time it runs, using
 * cacheStarted as the blink phase; it does nothing while the text view is absent.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable7 implements Runnable {

	EpisodeBlinkRunnable7(final Podcast4361_Episode podcast4361_Episode) {
		this.episode = podcast4361_Episode;
	}

	public void run() {
		if (this.episode.currentTimeText != null) {
			if (this.episode.cacheStarted) {
				this.episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				this.episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			// Flip the flag so the next run shows the opposite visibility
			this.episode.cacheStarted = (this.episode.cacheStarted != true);
		}
	}

	final Podcast4361_Episode episode;
}
