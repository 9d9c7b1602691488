/*
 * Removes dialog 3 and shows a long toast that track info could not be fetched.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast4244 podcast;

    TrackInfoErrorRunnable(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
