/*
 * Each run toggles the current time view between visible and invisible, using cacheBound as the
 * phase flag; nothing happens while the view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Podcast4244 podcast;

    BlinkRunnable2(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            // Blink the current position view by toggling its visibility
            if (podcast.cacheBound) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipped after use, so successive runs alternate.
            podcast.cacheBound = !podcast.cacheBound;
        }
    }
}
