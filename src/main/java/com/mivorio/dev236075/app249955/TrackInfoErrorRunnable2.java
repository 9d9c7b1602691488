/*
 * Removes loading dialog 3 and shows a long toast that track info could not be loaded;
 * trackInfoItem and infoTask are left as they are.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Podcast4247 podcast;

    TrackInfoErrorRunnable2(Podcast4247 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
