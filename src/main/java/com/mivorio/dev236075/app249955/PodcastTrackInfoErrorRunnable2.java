/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message on the
 * podcast screen.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class PodcastTrackInfoErrorRunnable2 implements Runnable {
    final Podcast4364 podcast;
    
    PodcastTrackInfoErrorRunnable2(Podcast4364 outer) {
        podcast = outer;
    }
    
    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
