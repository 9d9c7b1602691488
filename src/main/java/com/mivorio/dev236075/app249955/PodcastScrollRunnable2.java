/*
 * Scrolls the given view to the saved track info offset, vertical only with the horizontal offset
 * at zero.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class PodcastScrollRunnable2 implements Runnable {

	PodcastScrollRunnable2(Podcast4256 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}

	final Podcast4256 podcast;
	final ScrollView view;
}
