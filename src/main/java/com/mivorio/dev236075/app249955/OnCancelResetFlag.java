package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

/**
 * Cancelling the attached dialog clears showingTrackInfo on Podcast4363; the dialog itself is not
 * touched here.
 */
final class OnCancelResetFlag implements DialogInterface.OnCancelListener {
    final Podcast4363 podcast;

    OnCancelResetFlag(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
