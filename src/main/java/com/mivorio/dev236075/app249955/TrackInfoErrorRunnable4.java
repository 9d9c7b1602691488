/*
 * Removes loading dialog 3 from the Podcast4365 screen and shows a long toast saying that the
 * track info could not be fetched.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Podcast4365 podcast;

    TrackInfoErrorRunnable4(Podcast4365 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
