/*
 * Clears showingTrackInfo for any button of the dialog it is attached to, whatever the which value
 * is.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Podcast4244 podcast;

    ResetFlagOnClickListener(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
