/*
 * Click listener that starts playback on a Podcast4259_Episode with its playMode, read at click
 * time; the byte constructor argument is ignored and only forwards to the private constructor.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeSeekDelegateClickListener implements View.OnClickListener {
    final Podcast4259_Episode episode;

    private EpisodeSeekDelegateClickListener(Podcast4259_Episode episode2) {
        this.episode = episode2;
    }

    EpisodeSeekDelegateClickListener(Podcast4259_Episode episode2, byte b) {
        this(episode2);
    }

    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
