/*
 * Blinks the timeCurrent view, with episode.cacheLoaded as the phase flag: the view becomes
 * visible when the flag is true and invisible when it is false, then the flag flips.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable4 implements Runnable {
    private final Podcast4250_Episode episode;

    EpisodeBlinkRunnable4(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // Without the view, nothing changes, including the flag.
        if (episode.timeCurrent != null) {
            if (episode.cacheLoaded) {
                episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            episode.cacheLoaded = !episode.cacheLoaded;
        }
    }
}
