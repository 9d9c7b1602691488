/*
 * When the loading dialog is cancelled, cancels the pending track-info task, clears the task and
 * the item it was loading, and removes dialog 3.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Podcast4247 podcast;

    CancelTrackLoadListener(Podcast4247 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task, nothing happens and dialog 3 is not removed here.
        if (podcast.infoTask != null) {
            podcast.infoTask.cancel(true);
            podcast.infoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
