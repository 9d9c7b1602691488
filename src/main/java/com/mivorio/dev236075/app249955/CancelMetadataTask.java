/*
 * When its dialog is cancelled while a track-info task is running, it cancels that task with
 * interruption, clears the task and item on Podcast4363 and removes dialog 3. If no task is
 * running it does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelMetadataTask implements DialogInterface.OnCancelListener {
    final Podcast4363 podcast;

    CancelMetadataTask(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast4363.clearTrackInfoTask(podcast);
            Podcast4363.clearTrackInfoItem(podcast);
            podcast.removeDialog(3);
        }
    }
}
