/*
 * Toggles the Podcast4249 current-time view between visible and invisible on each run, using
 * debugMode as the phase flag. Nothing happens while the view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastIndicatorBlinkRunnable implements Runnable {
    final Podcast4249 podcast;

    PodcastIndicatorBlinkRunnable(Podcast4249 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.debugMode) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.debugMode = !podcast.debugMode;
        }
    }
}
