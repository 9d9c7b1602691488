/*
 * Forwards clicks from any view it is set on to a PausableEpisode. It keeps no state of its own
 * and does not check which view was clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Every click asks the episode screen to pause its track.
 */
final class PauseClickListener4 implements View.OnClickListener {
    final PausableEpisode episode;

    PauseClickListener4(PausableEpisode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
