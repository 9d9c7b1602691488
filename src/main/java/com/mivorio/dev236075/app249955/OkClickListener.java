/*
 * Clears showingTrackInfo when the dialog button is clicked, as DismissCancelListener2 does on
 * cancel.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Podcast4247 podcast;

    OkClickListener(Podcast4247 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
