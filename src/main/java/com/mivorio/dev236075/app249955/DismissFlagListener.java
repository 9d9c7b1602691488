/*
 * On dialog cancel, clears showingTrackInfo, as ButtonDismissListener does for a button press.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {
    final Podcast4259 podcast;

    DismissFlagListener(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
