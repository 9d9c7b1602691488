/*
 * On click, pauses the episode's playback.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodePlayClickListener2 implements View.OnClickListener {
    final Podcast4247_Episode episode;

    EpisodePlayClickListener2(Podcast4247_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
