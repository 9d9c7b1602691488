/*
 * Reads trackInfoScrollY only when run, so it restores whatever offset the podcast holds at that
 * moment rather than the value at construction, despite the class name.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track-info view; the horizontal offset is
 * always 0.
 */
final class ScrollToTopRunnable implements Runnable {
    private final Podcast4253 podcast;
    private final ScrollView scrollView;

    ScrollToTopRunnable(Podcast4253 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
