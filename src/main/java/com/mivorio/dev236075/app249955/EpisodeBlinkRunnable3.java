/*
 * Each run shows or hides the episode's current-time label from cacheServiceBound, then flips that
 * field, so reposting the runnable makes the label blink.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable3 implements Runnable {
    final Podcast4247_Episode episode;

    EpisodeBlinkRunnable3(Podcast4247_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.timeCurrent != null) {
            if (episode.cacheServiceBound) {
                episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The field flips only while the label exists, so the phase holds while there is no
            // label.
            episode.cacheServiceBound = !episode.cacheServiceBound;
        }
    }
}
