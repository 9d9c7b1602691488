/*
 * Each run flips the episode's current-time view between visible and invisible using the
 * blinkVisible flag, so repeated runs make it blink.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable8 implements Runnable {
    final Podcast4364_Episode episode;
    
    EpisodeBlinkRunnable8(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    @Override
    public void run() {
        // Blink the view by toggling its visibility.
        if (episode.timeCurrentView != null) {
            if (episode.blinkVisible) {
                episode.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after applying, so the next run shows the opposite; a null view leaves the
            // flag unchanged.
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
