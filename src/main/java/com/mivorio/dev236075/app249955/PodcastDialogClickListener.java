/*
 * Dialog button handler that, whichever button is pressed, clears the Podcast4248 screen's
 * showingTrackInfo flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastDialogClickListener implements DialogInterface.OnClickListener {
    final Podcast4248 podcast;

    PodcastDialogClickListener(Podcast4248 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
