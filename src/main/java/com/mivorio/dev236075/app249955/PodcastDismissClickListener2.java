/*
 * Any dialog button clears showingTrackInfo; which button was pressed is ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastDismissClickListener2 implements DialogInterface.OnClickListener {
    final Podcast4364 podcast;
    
    PodcastDismissClickListener2(Podcast4364 outer) {
        podcast = outer;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
