/*
 * Removes dialog 3 from the playlist screen and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {
    final Podcast4368 podcast;

    TrackInfoErrorRunnable5(Podcast4368 playlist) {
        podcast = playlist;
    }

    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
