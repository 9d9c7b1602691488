/*
 * Removes loading dialog 3 from the podcast screen and shows a long toast saying that the track
 * info could not be fetched.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class PodcastToastRunnable implements Runnable {
    final Podcast4366 podcast;

    PodcastToastRunnable(Podcast4366 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
