/*
 * Dialog cancel handler that clears the Podcast4248 screen's showingTrackInfo flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4248 podcast;

    PodcastCancelListener(Podcast4248 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
