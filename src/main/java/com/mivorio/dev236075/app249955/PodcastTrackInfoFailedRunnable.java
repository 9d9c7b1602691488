/*
 * Removes dialog 3 from Podcast4250 and shows a long toast with the unable_to_get_track_info
 * message; it must run on the main thread.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class PodcastTrackInfoFailedRunnable implements Runnable {
    private final Podcast4250 podcast;

    PodcastTrackInfoFailedRunnable(Podcast4250 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
