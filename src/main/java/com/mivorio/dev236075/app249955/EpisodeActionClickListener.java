/*
 * On each click, starts playback with the episode's playMode as read at click time.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast4244_Episode episode;

    EpisodeActionClickListener(Podcast4244_Episode ep) {
        episode = ep;
    }

    @Override
    public final void onClick(View v) {
        episode.startPlayback(episode.playMode);
    }
}
