package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener5 implements View.OnClickListener {
    final Podcast4364_Episode episode;
    
    private EpisodeActionClickListener5(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    EpisodeActionClickListener5(Podcast4364_Episode outer, byte ignored) {
        this(outer);
    }
    
    @Override
    public void onClick(View v) {
        // pendingAction is read at click time, not when the listener is built.
        Podcast4364_Episode.access$3300(episode, episode.pendingAction);
    }
}
