package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast4244_Episode episode;

    private EpisodeActionClickListener(Podcast4244_Episode ep) {
        episode = ep;
    }

    EpisodeActionClickListener(Podcast4244_Episode ep, byte b) {
        this(ep);
    }

    @Override
    public final void onClick(View v) {
        // playMode is read at click time, not when the listener is built.
        Podcast4244_Episode.access$3300(episode, episode.playMode);
    }
}
