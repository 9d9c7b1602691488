/*
 * Runnable that scrolls the given view vertically to the podcast's saved trackInfoScrollY, which
 * the info callbacks reset to zero.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
	final Podcast4246 podcast;
	final ScrollView scrollView;

	ScrollRunnable4(Podcast4246 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
