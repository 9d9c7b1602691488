/*
 * Makes the episode screen's current-time text blink: each run shows or hides it according to
 * cacheBound and then flips that flag, so repeated runs alternate.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable6 implements Runnable {
    final Podcast4259_Episode episode;

    EpisodeBlinkRunnable6(Podcast4259_Episode episode2) {
        this.episode = episode2;
    }

    public final void run() {
        // A null text view skips the run and keeps the flag unchanged.
        if (this.episode.currentTimeText != null) {
            if (this.episode.cacheBound) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.cacheBound = !this.episode.cacheBound;
        }
    }
}
