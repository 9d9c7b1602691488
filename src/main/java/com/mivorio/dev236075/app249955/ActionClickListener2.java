/*
 * Click listener that starts playback on the episode screen in that screen's playbackMode, which
 * is read when the click happens rather than when the listener is built.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {
    
    final Podcast4365_Episode episode;

    private ActionClickListener2(Podcast4365_Episode paramPodcast4365_Episode) {
        episode = paramPodcast4365_Episode;
    }

    ActionClickListener2(Podcast4365_Episode paramPodcast4365_Episode, byte paramByte) {
        this(paramPodcast4365_Episode);
    }

    @Override
    public final void onClick(View paramView) {
        episode.startPlayback(episode.playbackMode);
    }
}
