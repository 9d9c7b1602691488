/*
 * Each run alternates the podcast's current-time view between visible and invisible, flipping the
 * shared repeatPending flag to remember which state comes next.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    BlinkRunnableAlt(Podcast4371 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // With no view the flag is left as is, so the next state is kept until a view exists.
        if (podcast.currentTimeView != null) {
            if (podcast.repeatPending == true)
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            else
                podcast.currentTimeView.setVisibility(View.INVISIBLE);

            podcast.repeatPending = !podcast.repeatPending;
        }
    }

    final Podcast4371 podcast;
}
