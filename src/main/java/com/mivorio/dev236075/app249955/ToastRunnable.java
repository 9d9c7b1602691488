/*
 * Removes dialog 3 on the given activity and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

    final Activity podcast;

    ToastRunnable(Activity podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
