/*
 * Click handler that calls pausePlayback on its Podcast4363_Episode, whichever view was clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener7 implements View.OnClickListener {
    final Podcast4363_Episode episode;

    EpisodePlayClickListener7(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
