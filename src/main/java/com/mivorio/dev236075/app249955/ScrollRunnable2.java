/*
 * Scrolls the track info view to the saved trackInfoScrollY, reading the value when run rather
 * than when created.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	final Podcast4372 podcast;
	final ScrollView scrollView;
	
	ScrollRunnable2(Podcast4372 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
