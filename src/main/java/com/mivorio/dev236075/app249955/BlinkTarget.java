/*
 * Toggles the episode's current-time view between visible and invisible on each run, then flips
 * serviceStarted so the next run does the opposite; nothing happens while the view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkTarget implements Runnable {
	final Podcast4360_Episode episode;

	BlinkTarget(Podcast4360_Episode episodeParam) {
		this.episode = episodeParam;
	}

	@Override
	public final void run() {
		if (this.episode.timeCurrent != null) {
			if (this.episode.serviceStarted) {
				this.episode.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				this.episode.timeCurrent.setVisibility(View.INVISIBLE);
			}

			this.episode.serviceStarted = !this.episode.serviceStarted;
		}

	}
}
