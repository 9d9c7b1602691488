/*
 * Makes the podcast screen's current-time view blink: each run shows or hides the view according
 * to pendingFlag and then flips that flag, so repeated runs alternate between visible and
 * invisible.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Podcast4259 podcast;

    BlinkRunnable4(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void run() {
        // A null view skips the run and leaves pendingFlag as it was.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.pendingFlag) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip comes after the visibility change, so a true flag shows the view now and
            // hides it on the next run.
            this.podcast.pendingFlag = !this.podcast.pendingFlag;
        }
    }
}
