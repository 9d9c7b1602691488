/*
 * Blinks Podcast4253's timeCurrentView, with pendingFlag as the phase: the view becomes visible
 * when the flag is true and invisible when it is false, then the flag flips. Without the view, the
 * flag stays unchanged.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {
    private final Podcast4253 podcast;

    PodcastBlinkRunnable(Podcast4253 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.pendingFlag) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingFlag = !podcast.pendingFlag;
        }
    }
}
