/*
 * Reads the playMode field directly on each click, so the click always uses the field's value at
 * that moment rather than one captured at setup.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Starts this episode in the screen's play mode, read at click time.
 */
final class PlayClickListener7 implements View.OnClickListener {
    final Podcast4253_Episode episode;

    PlayClickListener7(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        episode.startPlayback(episode.playMode);
    }
}
