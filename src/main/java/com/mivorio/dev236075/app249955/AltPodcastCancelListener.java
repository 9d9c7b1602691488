/*
 * Clears the Podcast4253 showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the activity no longer treats that dialog as showing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class AltPodcastCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast4253 podcast;

    AltPodcastCancelListener(Podcast4253 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        podcast.showingTrackInfo = false;
    }
}
