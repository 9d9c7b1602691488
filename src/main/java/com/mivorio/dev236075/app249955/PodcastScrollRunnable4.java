/*
 * Scrolls the given ScrollView to the podcast's stored trackInfoScrollY, always with horizontal
 * position 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class PodcastScrollRunnable4 implements Runnable {
    final Podcast4369 podcast;
    final ScrollView view;

    PodcastScrollRunnable4(Podcast4369 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    public void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
