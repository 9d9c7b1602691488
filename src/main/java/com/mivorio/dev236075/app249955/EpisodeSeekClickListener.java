/*
 * Click listener that starts playback on a Podcast4258_Episode with that episode's playbackMode,
 * read at click time.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeSeekClickListener implements View.OnClickListener {
    final Podcast4258_Episode episode;

    EpisodeSeekClickListener(Podcast4258_Episode episode2) {
        this.episode = episode2;
    }

    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playbackMode);
    }
}
