/*
 * Click handler that starts the owning episode screen's track using its current playMode.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener5 implements View.OnClickListener {
    final Podcast4364_Episode episode;
    
    EpisodeActionClickListener5(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    @Override
    public void onClick(View v) {
        episode.playTrack(episode.playMode);
    }
}
