package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

/**
 * A click on any button of the attached dialog clears showingTrackInfo on Podcast4363, whichever
 * button was pressed.
 */
final class OnClickResetFlag implements android.content.DialogInterface.OnClickListener {
    final Podcast4363 podcast;

    OnClickResetFlag(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
