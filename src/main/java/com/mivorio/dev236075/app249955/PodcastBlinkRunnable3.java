/*
 * Each run flips the podcast screen's current-time view between visible and invisible using the
 * dialogVisible flag, so repeated runs make it blink.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastBlinkRunnable3 implements Runnable {
    final Podcast4364 podcast;
    
    PodcastBlinkRunnable3(Podcast4364 outer) {
        podcast = outer;
    }
    
    @Override
    public void run() {
        // Blink the time display by toggling its visibility.
        if (podcast.timeCurrentView != null) {
            if (podcast.dialogVisible) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after applying, so the next run shows the opposite; a null view leaves the
            // flag unchanged.
            podcast.dialogVisible = !podcast.dialogVisible;
        }
    }
}
