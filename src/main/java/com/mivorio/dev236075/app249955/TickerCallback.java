/*
 * Runnable that toggles the time_current view each time it runs. The blink comes from whoever
 * keeps posting it.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.view.View;

/**
 * Each run flips the visibility of the screen's current-time text, so a paused position blinks.
 */
final class TickerCallback implements Runnable {
    private final Activity activity;
    /**
     * Starts false, so the first run hides the text.
     */
    private boolean visible;

    TickerCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        View currentTime = activity.findViewById(R.id.time_current);
        // Without the view nothing changes, including the flag, so the blink keeps its phase.
        if (currentTime != null) {
            currentTime.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
