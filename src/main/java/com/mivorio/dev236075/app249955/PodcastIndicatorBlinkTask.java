/*
 * Blinks the podcast's current-time view: each run shows it when autoRefresh is true and hides it
 * otherwise, then flips the flag.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastIndicatorBlinkTask implements Runnable
{
	final Podcast4258 podcast;
	
	PodcastIndicatorBlinkTask(Podcast4258 podcast)
	{
		this.podcast = podcast;
	}

    public final void run()
    {
        if (podcast.timeCurrentView != null)
        {
            if (podcast.autoRefresh)
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            // Only a present view flips the flag, so runs with no view do not change the blink
            // phase.
            podcast.autoRefresh = !podcast.autoRefresh;
        }
    }
}
