/*
 * Scrolls the given ScrollView vertically to the trackInfoScrollY value of Podcast4363, read when
 * the task runs, with x fixed at zero.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {
    final Podcast4363 podcast;
    final ScrollView view;

    ScrollToPosition(Podcast4363 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
