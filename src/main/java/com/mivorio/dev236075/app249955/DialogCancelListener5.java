/*
 * Cancelling the attached dialog clears showingTrackInfo on the playlist screen, so the screen no
 * longer treats track info as shown.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogCancelListener5 implements android.content.DialogInterface.OnCancelListener {
    final Podcast4368 podcast;

    DialogCancelListener5(Podcast4368 playlist) {
        podcast = playlist;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        podcast.showingTrackInfo = false;
    }
}
