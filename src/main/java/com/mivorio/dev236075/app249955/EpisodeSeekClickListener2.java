package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Starts playback in the episode's play mode on click; the view argument is unused.
 */
final class EpisodeSeekClickListener2 implements View.OnClickListener {
    final Podcast4363_Episode episode;

    EpisodeSeekClickListener2(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.startPlayback(episode.playMode);
    }
}
