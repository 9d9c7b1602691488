/*
 * Click handler that calls pausePlayback on the episode screen; the clicked view itself is not
 * read.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener9 implements View.OnClickListener {
    final Podcast4368_Episode episode;

    EpisodePlayClickListener9(Podcast4368_Episode episode) {
        this.episode = episode;
    }

    public void onClick(View view) {
        this.episode.pausePlayback();
    }
}
