/*
 * Scrolls the given ScrollView to x 0 and the saved trackInfoScrollY. As a Runnable it can be
 * posted so the scroll runs after layout.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Podcast4247 podcast;
    final ScrollView view;

    ScrollToPositionRunnable2(Podcast4247 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
