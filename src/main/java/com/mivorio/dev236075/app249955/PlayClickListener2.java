/*
 * Pauses playback on the episode screen when clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener2 implements View.OnClickListener {
    private PlayClickListener2(Podcast4370_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored, and this constructor only forwards to the private one.
     */
    PlayClickListener2(Podcast4370_Episode episode, byte byte0) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }

    final Podcast4370_Episode episode;
}
