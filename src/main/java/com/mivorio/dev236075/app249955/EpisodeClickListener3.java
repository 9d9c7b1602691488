/*
 * Click handler that calls pausePlayback on the episode screen it was built with, and does nothing
 * else.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeClickListener3 implements View.OnClickListener {

    final Podcast4362_Episode episode;

    EpisodeClickListener3(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
