/*
 * Each run shows or hides the current-time label from podcast.ready, then flips that flag, so
 * reposting the task makes the label blink.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Toggles the visibility of the current time label so that it blinks.
 */
final class BlinkPlaybackControlsTask implements Runnable {
    final Podcast4247 podcast;

    BlinkPlaybackControlsTask(Podcast4247 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrent != null) {
            if (podcast.ready) {
                podcast.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag flips only while the label exists, so the phase holds while there is no
            // label.
            podcast.ready = !podcast.ready;
        }
    }
}
