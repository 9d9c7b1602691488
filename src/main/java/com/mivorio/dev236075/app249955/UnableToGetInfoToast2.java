/*
 * Removes dialog 3 from Podcast4363 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class UnableToGetInfoToast2 implements Runnable {
    final Podcast4363 podcast;

    UnableToGetInfoToast2(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
