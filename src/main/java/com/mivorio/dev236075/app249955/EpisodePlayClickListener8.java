package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener8 implements View.OnClickListener {
    final Podcast4364_Episode episode;
    
    private EpisodePlayClickListener8(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    /**
     * The byte parameter only distinguishes this constructor, and its value is never read.
     */
    EpisodePlayClickListener8(Podcast4364_Episode outer, byte ignored) {
        this(outer);
    }
    
    @Override
    public void onClick(View v) {
        episode.togglePlayback();
    }
}
