/*
 * Dialog button handler that clears the podcast's showingTrackInfo flag for any button; the dialog
 * and button index are not read.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastOkClickListener implements DialogInterface.OnClickListener {
    final Podcast4369 podcast;

    PodcastOkClickListener(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
