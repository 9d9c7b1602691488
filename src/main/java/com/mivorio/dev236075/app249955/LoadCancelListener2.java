/*
 * Cancelling the attached dialog interrupts a running track info task, forgets the item it was
 * loading and removes dialog 3.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class LoadCancelListener2 implements android.content.DialogInterface.OnCancelListener {
    final Podcast4368 podcast;

    LoadCancelListener2(Podcast4368 playlist) {
        podcast = playlist;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        // Nothing happens when no task is pending.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
