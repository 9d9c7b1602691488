/*
 * Click handler that calls the episode screen's pausePlayback, whichever view was clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener3 implements View.OnClickListener {
    final Podcast4248_Episode episode;

    EpisodePlayClickListener3(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
