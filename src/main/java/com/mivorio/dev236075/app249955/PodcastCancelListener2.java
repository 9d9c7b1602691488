/*
 * Clears the Podcast4250 showingTrackInfo flag when the attached dialog is cancelled, so the
 * screen no longer treats it as showing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastCancelListener2 implements DialogInterface.OnCancelListener {
    private final Podcast4250 podcast;

    PodcastCancelListener2(Podcast4250 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        podcast.showingTrackInfo = false;
    }
}
