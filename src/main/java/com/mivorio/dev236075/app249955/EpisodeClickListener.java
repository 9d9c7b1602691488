/*
 * Ignores which view was clicked and leaves all playback logic to the episode's pausePlayback.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
    final Podcast4244_Episode episode;

    EpisodeClickListener(Podcast4244_Episode ep) {
        episode = ep;
    }

    @Override
    public final void onClick(View v) {
        // Every click pauses playback.
        episode.pausePlayback();
    }
}
