/*
 * Dialog cancel handler that only clears the podcast's showingTrackInfo flag; the dialog argument
 * is not read.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast4369 podcast;

    PodcastCancelListener3(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
