/*
 * Scrolls the given view to the podcast screen's saved track-info vertical offset, with the
 * horizontal position fixed at 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
	final Podcast4360 podcast;
	final ScrollView scrollView;

	ScrollToEndRunnable(Podcast4360 podcastParam, ScrollView scrollViewParam) {
		this.podcast = podcastParam;
		this.scrollView = scrollViewParam;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
