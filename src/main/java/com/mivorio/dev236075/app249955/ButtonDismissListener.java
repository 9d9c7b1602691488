/*
 * Dialog button handler that clears the podcast screen's showingTrackInfo flag whichever button is
 * pressed, since the which argument is ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ButtonDismissListener implements DialogInterface.OnClickListener {
    final Podcast4259 podcast;

    ButtonDismissListener(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
