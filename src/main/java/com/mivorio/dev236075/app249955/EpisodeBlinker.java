/*
 * Each run shows or hides the episode's current-time view according to blinkVisible and then flips
 * the flag, so repeated runs make the view blink. A null view leaves the flag unchanged. It never
 * reposts itself.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinker implements Runnable {
    final Podcast4363_Episode episode;

    EpisodeBlinker(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.timeCurrentView != null) {
            if (episode.blinkVisible) {
                episode.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
