package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeClickListener2 implements View.OnClickListener {
    private final Podcast4250_Episode episode;

    private EpisodeClickListener2(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only tells this constructor apart from the private one.
     */
    EpisodeClickListener2(Podcast4250_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public void onClick(View v) {
        // Reads playMode at click time, not when the listener was created.
        Podcast4250_Episode.access$3300(episode, episode.playMode);
    }
}
