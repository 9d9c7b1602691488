/*
 * Each run toggles the playlist screen's current-time view between visible and invisible, so
 * repeated runs make it blink.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Podcast4368 podcast;

    BlinkRunnable6(Podcast4368 playlist) {
        podcast = playlist;
    }

    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.extraFlag) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping extraFlag sets up the opposite state for the next run.
            podcast.extraFlag = !podcast.extraFlag;
        }
    }
}
