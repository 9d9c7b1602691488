/*
 * Each run flips the playlist screen's current-time view between visible and invisible using the
 * advancedEnabled flag, so repeated runs make it blink.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlaylistBlinkRunnable implements Runnable {
    final Podcast4365 podcast;
    
    PlaylistBlinkRunnable(Podcast4365 outer) {
        podcast = outer;
    }
    
    public void run() {
        // Blink the current time view by toggling its visibility.
        if (podcast.currentTimeView != null) {
            if (podcast.advancedEnabled) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipped after applying, so the next run shows the opposite; a null view leaves the
            // flag unchanged.
            podcast.advancedEnabled = !podcast.advancedEnabled;
        }
    }
    
}
