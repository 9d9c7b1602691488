package com.mivorio.dev236075.app249955;

import android.view.View;

final class ClickActionListener implements View.OnClickListener {
    private ClickActionListener(Podcast4370_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter is ignored; it only gives this constructor a distinct signature.
     */
    ClickActionListener(Podcast4370_Episode episode, byte byte0) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {

        // The player type is read when the click happens, not when the listener is built.
        Podcast4370_Episode.access$3300(episode, episode.playerType);
    }

    final Podcast4370_Episode episode;
}
