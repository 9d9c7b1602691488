/*
 * Clears the podcast screen's showingTrackInfo flag when any button of its dialog is pressed,
 * whatever the button index.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Podcast4365 podcast;

    DialogClickListener3(Podcast4365 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
