/*
 * On dialog cancel, cancels any pending track-info task with interruption, clears the task and
 * item references and removes dialog 3. Without a pending task the cancel does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastTaskCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast4369 podcast;

    PodcastTaskCancelListener3(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void onCancel(DialogInterface dialog) {
        if(this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.removeDialog(3);
        }

    }
}
