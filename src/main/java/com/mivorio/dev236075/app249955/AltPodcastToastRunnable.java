/*
 * Removes dialog 3 from Podcast4253 and shows a long toast with the unable_to_get_track_info
 * message. It touches views and toasts, so it has to run on the main thread.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class AltPodcastToastRunnable implements Runnable {
    private final Podcast4253 podcast;

    AltPodcastToastRunnable(Podcast4253 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
