/*
 * Each run shows or hides the current-time label from pendingChange, then flips that flag, so
 * reposting the runnable makes the label blink.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class StreamBlinkRunnable implements Runnable {
    final Podcast4248 podcast;

    StreamBlinkRunnable(Podcast4248 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.pendingChange) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only while the label exists.
            podcast.pendingChange = !podcast.pendingChange;
        }
    }
}
