/*
 * Scrolls the given ScrollView to x 0 and the podcast's trackInfoScrollY, reading that value when
 * run rather than when constructed.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    ScrollRunnable(Podcast4371 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    final Podcast4371 podcast;
    final ScrollView scrollView;
}
