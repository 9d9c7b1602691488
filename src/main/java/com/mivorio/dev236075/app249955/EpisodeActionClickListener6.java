package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener6 implements View.OnClickListener {
    final Podcast4368_Episode episode;

    private EpisodeActionClickListener6(Podcast4368_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is unused and only selects this constructor.
     */
    EpisodeActionClickListener6(Podcast4368_Episode episode, byte ignored) {
        this(episode);
    }

    /**
     * Hands the current playMode to cyclePlayMode; the clicked view is not used.
     */
    public void onClick(View btn) {
        this.episode.cyclePlayMode(this.episode.playMode);
    }
}
