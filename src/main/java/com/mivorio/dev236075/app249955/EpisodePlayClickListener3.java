package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener3 implements View.OnClickListener {
    final Podcast4248_Episode episode;

    private EpisodePlayClickListener3(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is unused; it only separates this constructor from the private one.
     */
    EpisodePlayClickListener3(Podcast4248_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
