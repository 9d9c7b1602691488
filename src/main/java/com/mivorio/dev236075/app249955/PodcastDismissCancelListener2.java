/*
 * Cancelling the dialog clears showingTrackInfo, so the track info is no longer recorded as
 * showing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastDismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast4364 podcast;
    
    PodcastDismissCancelListener2(Podcast4364 outer) {
        podcast = outer;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
