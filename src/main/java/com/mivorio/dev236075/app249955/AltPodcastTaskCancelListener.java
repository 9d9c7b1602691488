/*
 * Runs when the attached dialog is cancelled. It stops any running Podcast4253 loadTask,
 * interrupting it if needed, clears loadTask and trackInfoItem, then removes dialog 3; with no
 * task it does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class AltPodcastTaskCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast4253 podcast;

    AltPodcastTaskCancelListener(Podcast4253 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.loadTask != null) {
            podcast.loadTask.cancel(true);

            podcast.loadTask = null;
            podcast.trackInfoItem = null;

            podcast.removeDialog(3);
        }
    }
}
