/*
 * Whatever button id is pressed, showingTrackInfo becomes false, so the dialog is no longer marked
 * to be restored.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    DialogClickListener(Podcast4371 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface iface, int id) {
        // Clear flag so we don't restore the dialog
        podcast.showingTrackInfo = false;
    }

    final Podcast4371 podcast;
}
