/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved, using the
 * podcast screen as context.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class PodcastToastRunnable2 implements Runnable {
    final Podcast4369 podcast;

    PodcastToastRunnable2(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
