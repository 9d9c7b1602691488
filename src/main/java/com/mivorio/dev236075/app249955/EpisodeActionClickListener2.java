/*
 * Click handler that starts playback of the episode screen's track, reading playMode only when the
 * click happens.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener2 implements View.OnClickListener {
    final Podcast4248_Episode episode;

    EpisodeActionClickListener2(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        // Plays in the screen's current playMode.
        episode.playTrack(episode.playMode);
    }
}
