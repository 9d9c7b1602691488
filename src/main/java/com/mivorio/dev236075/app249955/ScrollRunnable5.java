/*
 * Scrolls a ScrollView back to the vertical offset stored in trackInfoScrollY, read when the
 * runnable runs, with the horizontal offset fixed at 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Podcast4259 podcast;
    final ScrollView view;

    ScrollRunnable5(Podcast4259 podcast2, ScrollView scrollView) {
        this.podcast = podcast2;
        this.view = scrollView;
    }

    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
