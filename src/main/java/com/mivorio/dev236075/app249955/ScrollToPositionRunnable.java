/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY, read when run rather
 * than when created, with x kept at 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Podcast4244 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Podcast4244 activity, ScrollView _s) {
        podcast = activity;
        scrollView = _s;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
