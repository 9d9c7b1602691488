/*
 * When the dialog is cancelled, a running track-info task is cancelled with interruption, its item
 * forgotten and dialog 3 removed; with no task, nothing happens.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastCancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Podcast4364 podcast;
    
    PodcastCancelTaskListener2(Podcast4364 outer) {
        podcast = outer;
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
