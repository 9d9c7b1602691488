/*
 * Click listener that pauses playback on the episode screen; the byte constructor argument is
 * ignored and only forwards to the private constructor.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeDelegateClickListener implements View.OnClickListener {
    final Podcast4259_Episode episode;

    private EpisodeDelegateClickListener(Podcast4259_Episode episode2) {
        this.episode = episode2;
    }

    EpisodeDelegateClickListener(Podcast4259_Episode episode2, byte b) {
        this(episode2);
    }

    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
