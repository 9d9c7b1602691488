/*
 * When the loading dialog is cancelled, it cancels the running task, drops the pending track info
 * item and removes dialog 3; it does nothing if no task is running.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4244 podcast;

    CancelLoadOnCancelListener(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.currentTask != null) {
            podcast.currentTask.cancel(true);
            podcast.currentTask = null;
            podcast.trackInfoItem = null;
            // Dismiss the progress dialog explicitly
            podcast.removeDialog(3);
        }
    }
}
