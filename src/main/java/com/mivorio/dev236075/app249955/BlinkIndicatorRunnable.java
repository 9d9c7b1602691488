/*
 * Toggles the episode screen's current-time text between visible and invisible on each run, so
 * repeated runs make it blink. Nothing happens while that view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Podcast4248_Episode episode;

    BlinkIndicatorRunnable(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheReady) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is used, so a true value shows the view on this run and
            // the next run hides it.
            episode.cacheReady = !episode.cacheReady;
        }
    }
}
