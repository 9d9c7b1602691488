/*
 * Switches the list screen's current-time view between visible and invisible on each run, using
 * flag as the state. A true flag shows the view and becomes false; a false flag hides it and
 * becomes true. Nothing happens while the view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class VisibilityToggler implements Runnable {

    final Podcast4362 podcast;

    VisibilityToggler(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        boolean show = false;
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.flag) {
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Podcast4362 target = this.podcast;
            if (!this.podcast.flag) {
                show = true;
            }
            // flag ends up negated, so two runs bring the view back to its first state.
            target.flag = show;
        }
    }
}
