/*
 * Runnable that holds a screen and the ScrollView of its track info dialog.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

/**
 * Puts the track info dialog back at the scroll position its screen saved.
 */
final class TrackInfoScrollRunnable implements Runnable {
	final TrackInfoScreen podcast;
	final ScrollView scrollView;

	TrackInfoScrollRunnable(TrackInfoScreen podcastParam, ScrollView view) {
		this.podcast = podcastParam;
		this.scrollView = view;
	}

	@Override
	public final void run() {
		// Only the vertical offset is restored; x is always 0. ScrollView clamps scrollTo to its
		// content, so a run before layout scrolls nowhere.
		scrollView.scrollTo(0, podcast.getTrackInfoScrollY());
	}
}
