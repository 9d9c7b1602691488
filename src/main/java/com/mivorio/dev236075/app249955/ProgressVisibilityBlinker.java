/*
 * Each run flips the episode screen's current-time text between visible and invisible, with
 * cacheStarted as the toggle state.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class ProgressVisibilityBlinker implements Runnable {

    final Podcast4367_Episode episode;

    ProgressVisibilityBlinker(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheStarted) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // Nothing toggles while the text view is null, so the blink phase resumes where it
            // stopped.
            episode.cacheStarted = !episode.cacheStarted;
        }
    }
}
