/*
 * When the track-info loading dialog is cancelled, stops the pending track-info task, forgets the
 * item being loaded and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
    final Podcast4259 podcast;

    CancelTaskListener5(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
