package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    final Podcast4362 podcast;

    CancelDismissListener(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling clears showingTrackInfo, the same as a button click does.
        this.podcast.showingTrackInfo = false;
    }
}
