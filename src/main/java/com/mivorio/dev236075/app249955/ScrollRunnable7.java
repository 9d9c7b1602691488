/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY, read when run rather than when
 * built, with x kept at 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable {

    final Podcast4362 podcast;

    final ScrollView scrollView;

    ScrollRunnable7(Podcast4362 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
