package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Passes the episode's playMode to access$3300.
 */
final class EpisodeActionClickListener4 implements View.OnClickListener {

    final Podcast4362_Episode episode;

    private EpisodeActionClickListener4(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    /**
     * The byte parameter is unused. It only separates this constructor from the private one.
     */
    EpisodeActionClickListener4(Podcast4362_Episode podcast4362_Episode, byte unused) {
        this(podcast4362_Episode);
    }

    @Override
    public final void onClick(View view) {
        // playMode is read at click time, so a mode change after the listener is built still
        // applies.
        Podcast4362_Episode.access$3300(this.episode, this.episode.playMode);
    }
}
