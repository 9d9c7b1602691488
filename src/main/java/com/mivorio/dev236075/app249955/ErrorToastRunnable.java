/*
 * Reports a failed track info lookup by removing progress dialog 3 and showing a long toast with
 * the unable_to_get_track_info text, using the podcast screen as the context.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {

    ErrorToastRunnable(Podcast4371 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Remove progress dialog
        podcast.removeDialog(3);

        // Let user know it didn't work
        Toast.makeText(podcast, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    final Podcast4371 podcast;
}
