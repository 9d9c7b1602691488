/*
 * Click handler whose only action is calling pausePlayback on the owning episode screen.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener8 implements View.OnClickListener {
    final Podcast4364_Episode episode;
    
    EpisodePlayClickListener8(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    @Override
    public void onClick(View v) {
        episode.pausePlayback();
    }
}
