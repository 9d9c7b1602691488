/*
 * Each run toggles the episode's current time text between visible and invisible, with cacheBound
 * as the phase flag; nothing happens while the text view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
    final Podcast4244_Episode episode;

    EpisodeBlinkRunnable(Podcast4244_Episode ep) {
        episode = ep;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            // Blink the current position view by toggling its visibility
            if (episode.cacheBound) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // Flipped after use, so runs alternate.
            episode.cacheBound = !episode.cacheBound;
        }
    }
}
