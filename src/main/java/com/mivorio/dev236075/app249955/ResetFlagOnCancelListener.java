/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, the same reset
 * ResetFlagOnClickListener makes on a button press.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4244 podcast;

    ResetFlagOnCancelListener(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
