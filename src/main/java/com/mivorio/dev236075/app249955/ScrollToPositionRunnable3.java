/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY offset, with horizontal position
 * zero. The offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Podcast4248 podcast;
    final ScrollView view;

    ScrollToPositionRunnable3(Podcast4248 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
