/*
 * When a dialog is cancelled, cancels any pending track info task, forgets its item and removes
 * dialog 3. With no task it does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastCancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast4248 podcast;

    PodcastCancelTaskListener(Podcast4248 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
