package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener6 implements View.OnClickListener {
    final Podcast4368_Episode episode;

    EpisodeActionClickListener6(Podcast4368_Episode episode) {
        this.episode = episode;
    }

    /**
     * Hands the current playMode to playTrack; the clicked view is not used.
     */
    public void onClick(View btn) {
        this.episode.playTrack(this.episode.playMode);
    }
}
