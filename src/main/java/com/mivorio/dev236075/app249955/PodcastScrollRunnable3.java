/*
 * Scrolls the given view to trackInfoScrollY, reading that field when run rather than when
 * created.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class PodcastScrollRunnable3 implements Runnable {
    final Podcast4364 podcast;
    final ScrollView scrollView;
    
    PodcastScrollRunnable3(Podcast4364 outer, ScrollView sv) {
        podcast = outer;
        scrollView = sv;
    }
    
    @Override
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
