/*
 * Starts playback on the episode screen by passing the episode's current playerType to playTrack.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class ClickActionListener implements View.OnClickListener {
    ClickActionListener(Podcast4370_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {

        episode.playTrack(episode.playerType);
    }

    final Podcast4370_Episode episode;
}
