/*
 * On click, starts the episode's playback in its current playMode.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeDownloadClickListener implements View.OnClickListener {
    final Podcast4247_Episode episode;

    EpisodeDownloadClickListener(Podcast4247_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.startPlayback(episode.playMode);
    }
}
