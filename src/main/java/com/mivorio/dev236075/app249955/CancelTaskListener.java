/*
 * When the dialog is cancelled, cancels any pending task, clears the pending task and item, and
 * removes dialog 3.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    CancelTaskListener(Podcast4371 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task pending, nothing happens and dialog 3 is left in place.
        if (podcast.pendingTask != null) {
            podcast.pendingTask.cancel(true);
            podcast.pendingTask = null;
            podcast.pendingItem = null;
            podcast.removeDialog(3);
        }
    }

    final Podcast4371 podcast;
}
