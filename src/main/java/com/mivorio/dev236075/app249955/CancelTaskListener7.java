package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener {

    final Podcast4362 podcast;

    CancelTaskListener7(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Without a pendingTask, a cancel does nothing here. cancel(true) may interrupt the running
        // background work.
        if (this.podcast.pendingTask != null) {
            this.podcast.pendingTask.cancel(true);
            this.podcast.pendingTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
