/*
 * Toggles the visibility of a Podcast4361's current-time view each time it runs, using
 * trackInfoRequested as the blink phase; it does nothing while the view is absent.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkRunnable5 implements Runnable {

	BlinkRunnable5(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void run() {
		if (this.podcast.currentTimeView != null) {
			if (this.podcast.trackInfoRequested) {
				this.podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Flip the flag so the next run shows the opposite visibility
			this.podcast.trackInfoRequested = this.podcast.trackInfoRequested != true;
		}
	}

	final Podcast4361 podcast;
}
