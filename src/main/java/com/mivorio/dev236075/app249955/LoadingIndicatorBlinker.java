/*
 * Each run shows the Podcast4363 current-time view when autoPlayPending is set and hides it
 * otherwise, then flips the flag, so repeated runs make the view blink. A null view leaves
 * everything unchanged.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class LoadingIndicatorBlinker implements Runnable {
    final Podcast4363 podcast;

    LoadingIndicatorBlinker(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.autoPlayPending) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            podcast.autoPlayPending = !podcast.autoPlayPending;
        }
    }
}
