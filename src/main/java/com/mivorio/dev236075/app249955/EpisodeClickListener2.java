/*
 * Click handler that starts playback on the episode screen in its current playMode; the clicked
 * view is not used.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeClickListener2 implements View.OnClickListener {
    private final Podcast4250_Episode episode;

    EpisodeClickListener2(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        episode.startPlayback(episode.playMode);
    }
}
