/*
 * Each run makes the podcast's current-time view visible or invisible according to optionsEnabled
 * and then inverts that flag, so repeated runs alternate; a null view stops it.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastBlinkRunnable5 implements Runnable {
    final Podcast4369 podcast;

    PodcastBlinkRunnable5(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void run() {
        if(this.podcast.currentTimeView != null) {
            if(this.podcast.optionsEnabled) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.podcast.optionsEnabled = !this.podcast.optionsEnabled;
        }

    }
}
