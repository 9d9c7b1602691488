package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
    final Podcast4244_Episode episode;

    private EpisodeClickListener(Podcast4244_Episode ep) {
        episode = ep;
    }

    EpisodeClickListener(Podcast4244_Episode ep, byte b) {
        this(ep);
    }

    @Override
    public final void onClick(View v) {
        // Every click pauses playback. The byte constructor argument is ignored.
        episode.pausePlayback();
    }
}
