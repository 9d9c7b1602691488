package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Passes the episode's link to access$3300 on click; the view argument is unused.
 */
final class EpisodeSeekClickListener2 implements View.OnClickListener {
    final Podcast4363_Episode episode;

    private EpisodeSeekClickListener2(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter is unused; it only selects this constructor.
     */
    EpisodeSeekClickListener2(Podcast4363_Episode episode, byte ignored) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        Podcast4363_Episode.access$3300(episode, episode.episodeLink);
    }
}
