/*
 * Blinks the episode's current-time text: each run shows it when loaded is true and hides it
 * otherwise, then flips loaded.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PositionListener implements
        Runnable
{
    final Podcast4257_Episode episode;

    PositionListener(Podcast4257_Episode podcast4257_episode)
    {
        episode = podcast4257_episode;
    }

    public final void run()
    {
        if (episode.currentTimeText != null)
        {
            if (episode.loaded)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // With no view nothing changes. Otherwise loaded flips each run, so the text
            // alternates between visible and invisible.
            episode.loaded = !episode.loaded;
        }
    }
}
