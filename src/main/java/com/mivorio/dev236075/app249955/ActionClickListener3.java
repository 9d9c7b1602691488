/*
 * Forwards a click on any view to the episode screen, which plays using the play mode it currently
 * holds.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class ActionClickListener3 implements android.view.View.OnClickListener {
    final Podcast4367_Episode episode;

    ActionClickListener3(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    public final void onClick(View view) {
        episode.play(episode.playMode);
    }
}
