package com.mivorio.dev236075.app249955;

final class EpisodeIndicatorBlinkTask implements Runnable
{
	final Podcast4258_Episode episode;
	
	EpisodeIndicatorBlinkTask(Podcast4258_Episode episode)
	{
		this.episode = episode;
	}

    /**
     * Each run toggles currentTimeView between visible (0) and invisible (4). wasPlaying is the
     * toggle, so repeated posts make it blink.
     */
    public final void run()
    {
        if (episode.currentTimeView != null)
        {
            if (episode.wasPlaying)
                episode.currentTimeView.setVisibility(0);
            else
                episode.currentTimeView.setVisibility(4);
            episode.wasPlaying = !episode.wasPlaying;
        }
    }
}
