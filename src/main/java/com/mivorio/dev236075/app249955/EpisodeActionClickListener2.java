package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener2 implements View.OnClickListener {
    final Podcast4248_Episode episode;

    private EpisodeActionClickListener2(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is unused; it only separates this constructor from the private one.
     */
    EpisodeActionClickListener2(Podcast4248_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        // Re-applies the screen's current playMode value.
        Podcast4248_Episode.setPlayMode(episode, episode.playMode);
    }
}
