/*
 * A click on any button of the attached dialog clears showingTrackInfo on the playlist screen; the
 * button index is ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogOkListener2 implements android.content.DialogInterface.OnClickListener {
    final Podcast4368 podcast;

    DialogOkListener2(Podcast4368 playlist) {
        podcast = playlist;
    }

    @Override
	public final void onClick(DialogInterface dialoginterface, int i) {
        podcast.showingTrackInfo = false;
    }
}
