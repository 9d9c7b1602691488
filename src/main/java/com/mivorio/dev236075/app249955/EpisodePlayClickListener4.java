/*
 * Click handler that pauses playback on the episode screen through pausePlayback; the clicked view
 * is not used.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener4 implements View.OnClickListener {
    private final Podcast4250_Episode episode;

    EpisodePlayClickListener4(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        episode.pausePlayback();
    }
}
