/*
 * Click listener that calls pausePlayback on its Podcast4258_Episode on every click, whatever view
 * was clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener6 implements View.OnClickListener{
    final Podcast4258_Episode episode;

    EpisodePlayClickListener6(Podcast4258_Episode episode2) {
        this.episode = episode2;
    }

    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
