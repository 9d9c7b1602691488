/*
 * Scrolls the given ScrollView to the stored track-info vertical offset when run, keeping the
 * horizontal position at zero.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable {

	ScrollRunnable6(final Podcast4361 podcast4361, final ScrollView scrollView2) {
		this.podcast = podcast4361;
		this.scrollView = scrollView2;
	}

	public void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}

	final Podcast4361 podcast;
	final ScrollView scrollView;
}
