/*
 * Blinks the episode's current-time view: each run shows it when wasPlaying is true and hides it
 * otherwise, then flips the flag.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeIndicatorBlinkTask implements Runnable
{
	final Podcast4258_Episode episode;
	
	EpisodeIndicatorBlinkTask(Podcast4258_Episode episode)
	{
		this.episode = episode;
	}

    public final void run()
    {
        if (episode.currentTimeView != null)
        {
            if (episode.wasPlaying)
                episode.currentTimeView.setVisibility(View.VISIBLE);
            else
                episode.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped only while the view exists, so repeated posts alternate visible
            // and invisible.
            episode.wasPlaying = !episode.wasPlaying;
        }
    }
}
