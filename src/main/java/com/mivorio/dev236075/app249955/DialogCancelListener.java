/*
 * On cancel, clears showingTrackInfo, the flag that the metadata callbacks set before they show
 * dialog 2 and that DialogClickListener also clears.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    DialogCancelListener(Podcast4371 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface iface) {
        // Clear flag so we don't restore the dialog
        podcast.showingTrackInfo = false;
    }

    final Podcast4371 podcast;
}
