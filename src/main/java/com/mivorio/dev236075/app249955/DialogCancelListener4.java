/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Podcast4365 podcast;

    DialogCancelListener4(Podcast4365 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
