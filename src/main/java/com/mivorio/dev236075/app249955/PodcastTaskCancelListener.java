/*
 * Runs when the attached dialog is cancelled. It stops any running Podcast4250 trackInfoTask with
 * interruption, clears the task and trackInfoItem, then removes dialog 3; with no task it does
 * nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastTaskCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast4250 podcast;

    PodcastTaskCancelListener(Podcast4250 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);

            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;

            podcast.removeDialog(3);
        }
    }
}
