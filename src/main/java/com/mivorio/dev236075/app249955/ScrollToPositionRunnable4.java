/*
 * Scrolls the given scroll view vertically to the podcast screen's trackInfoScrollY, reading that
 * value when the runnable runs, not when it is posted.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Podcast4365 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Podcast4365 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
