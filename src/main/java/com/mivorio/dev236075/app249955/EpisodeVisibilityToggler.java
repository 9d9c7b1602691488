/*
 * Switches the elapsed-time label between visible and invisible on each run, using cacheReady as
 * the state. A true value makes the label visible and is then cleared; a false value hides it and
 * is then set. Nothing happens while the label is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeVisibilityToggler implements Runnable {

    final Podcast4362_Episode episode;

    EpisodeVisibilityToggler(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    @Override
    public final void run() {
        boolean show = false;
        if (this.episode.timeCurrent != null) {
            if (this.episode.cacheReady) {
                this.episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            Podcast4362_Episode target = this.episode;
            if (!this.episode.cacheReady) {
                show = true;
            }
            // cacheReady ends up negated, so two runs bring the label back to its first state.
            target.cacheReady = show;
        }
    }
}
