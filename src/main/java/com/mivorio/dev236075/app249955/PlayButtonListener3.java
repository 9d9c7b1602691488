package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Click handler whose only action is pausePlayback.
 */
final class PlayButtonListener3 implements android.view.View.OnClickListener {
    final Podcast4367_Episode episode;

    private PlayButtonListener3(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    /**
     * The byte argument is ignored. It only gives this constructor a signature distinct from the
     * private one.
     */
    PlayButtonListener3(Podcast4367_Episode singleEpisode, byte unused) {
        this(singleEpisode);
    }

    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
