package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {

    final Podcast4362 podcast;

    ClickDismissListener2(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any button, whatever its which value, clears showingTrackInfo, matching the cancel
        // path.
        this.podcast.showingTrackInfo = false;
    }
}
