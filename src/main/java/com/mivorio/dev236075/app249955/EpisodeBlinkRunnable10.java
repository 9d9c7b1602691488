/*
 * Each run shows or hides the episode's current-time text according to the cacheBound flag, then
 * inverts that flag, so successive runs alternate; a null text view stops it.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable10 implements Runnable {
    final Podcast4368_Episode episode;

    EpisodeBlinkRunnable10(Podcast4368_Episode episode) {
        this.episode = episode;
    }

    public void run() {
        if(this.episode.currentTimeText != null) {
            if(this.episode.cacheBound) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            this.episode.cacheBound = !this.episode.cacheBound;
        }

    }
}
