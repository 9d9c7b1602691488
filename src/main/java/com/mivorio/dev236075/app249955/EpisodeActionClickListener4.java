/*
 * Click handler that starts episode playback, reading the episode's playMode field at click time
 * rather than when the listener is built.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Passes the episode's playMode to startPlayback.
 */
final class EpisodeActionClickListener4 implements View.OnClickListener {

    final Podcast4362_Episode episode;

    EpisodeActionClickListener4(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
