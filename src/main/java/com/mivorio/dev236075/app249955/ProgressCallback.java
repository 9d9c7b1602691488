/*
 * Toggles the podcast screen's current-time view between visible and invisible on each run, then
 * flips loadingPlaylist so the next run does the opposite; nothing happens while the view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class ProgressCallback implements Runnable {
	final Podcast4360 podcast;

	ProgressCallback(Podcast4360 podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void run() {
		if (this.podcast.currentTimeView != null) {
			if (this.podcast.loadingPlaylist) {
				this.podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}

			this.podcast.loadingPlaylist = !this.podcast.loadingPlaylist;
		}
	}
}
