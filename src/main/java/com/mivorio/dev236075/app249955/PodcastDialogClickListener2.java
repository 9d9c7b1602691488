/*
 * Resets showingTrackInfo on the shared Podcast4250 to false on any button click of the attached
 * dialog, whatever the index.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastDialogClickListener2 implements DialogInterface.OnClickListener {
    private final Podcast4250 podcast;

    PodcastDialogClickListener2(Podcast4250 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        podcast.showingTrackInfo = false;
    }
}
