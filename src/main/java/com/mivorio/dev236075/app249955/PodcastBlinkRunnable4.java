/*
 * Toggles the podcast screen's current time view between visible and invisible on each run, with
 * trackInfoLoading holding the blink phase. A null view skips both the change and the toggle.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastBlinkRunnable4 implements Runnable {
    final Podcast4366 podcast;

    PodcastBlinkRunnable4(Podcast4366 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.trackInfoLoading) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.trackInfoLoading = (!this.podcast.trackInfoLoading);
        }
    }
}
