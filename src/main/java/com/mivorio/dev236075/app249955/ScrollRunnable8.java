/*
 * Scrolls the given view vertically to the playlist screen's saved trackInfoScrollY and keeps the
 * horizontal offset at zero.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable8 implements Runnable {
    final Podcast4368 podcast;
    final ScrollView view;

    ScrollRunnable8(Podcast4368 playlist, ScrollView scrollview) {
        podcast = playlist;
        view = scrollview;
    }

    public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
