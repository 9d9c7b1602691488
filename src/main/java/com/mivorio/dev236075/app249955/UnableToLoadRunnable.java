/*
 * Closes the track-info loading dialog (3) and shows a long toast saying the track information
 * could not be loaded.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class UnableToLoadRunnable implements Runnable {

    final Podcast4259 podcast;

    UnableToLoadRunnable(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
