package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener4 implements View.OnClickListener {
    private final Podcast4250_Episode episode;

    private EpisodePlayClickListener4(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is unused and only selects this constructor over the private one.
     */
    EpisodePlayClickListener4(Podcast4250_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public void onClick(View v) {
        episode.pausePlayback();
    }
}
