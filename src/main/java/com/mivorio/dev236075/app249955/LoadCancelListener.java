/*
 * Cancelling the loading dialog interrupts the running track info task, clears the task and the
 * pending item, and removes dialog 3; with no task set, nothing happens.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4365 podcast;

    LoadCancelListener(Podcast4365 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.pendingTrackItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
