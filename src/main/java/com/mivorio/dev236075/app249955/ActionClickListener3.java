package com.mivorio.dev236075.app249955;

import android.view.View;

final class ActionClickListener3 implements android.view.View.OnClickListener {
    final Podcast4367_Episode episode;

    private ActionClickListener3(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    /**
     * The byte argument is ignored and only separates this constructor from the private one.
     */
    ActionClickListener3(Podcast4367_Episode singleEpisode, byte unused) {
        this(singleEpisode);
    }

    public final void onClick(View view) {
        // playMode is read at click time, so changes made after construction apply.
        Podcast4367_Episode.handleAction(episode, episode.playMode);
    }
}
