package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener9 implements View.OnClickListener {
    final Podcast4368_Episode episode;

    private EpisodePlayClickListener9(Podcast4368_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is unused and only selects this constructor.
     */
    EpisodePlayClickListener9(Podcast4368_Episode episode, byte ignored) {
        this(episode);
    }

    /**
     * Every click calls pausePlayback; the view is ignored.
     */
    public void onClick(View view) {
        this.episode.pausePlayback();
    }
}
