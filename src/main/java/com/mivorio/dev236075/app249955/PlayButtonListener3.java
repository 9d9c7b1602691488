/*
 * Calls pausePlayback on the episode screen for a click on any view.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayButtonListener3 implements android.view.View.OnClickListener {
    final Podcast4367_Episode episode;

    PlayButtonListener3(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
