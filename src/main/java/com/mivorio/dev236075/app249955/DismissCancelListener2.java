/*
 * Clears showingTrackInfo when the dialog is cancelled, the same effect OkClickListener has for
 * its button.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast4247 podcast;

    DismissCancelListener2(Podcast4247 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
