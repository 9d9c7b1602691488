/*
 * Updates the Podcast4258 seek bar and time text from the audio service position. It reposts
 * itself every second while playback continues.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressUpdater2
	implements Runnable
{
	final Podcast4258 podcast;

	PodcastProgressUpdater2(Podcast4258 podcast)
	{
		this.podcast = podcast;
	}

    public final void run()
    {
        if(podcast.audioService != null)
        {
            if(podcast.seekBar != null)
            {
            	// update time
                int time = podcast.audioService.getPosition();
                // A position of -1 shows "0:00" as the time text. Any other value, zero included,
                // is formatted.
                if(time != -1)
                {
                	// show position
                	podcast.seekBar.setProgress(time);
                	podcast.setTimeText(TimeFormatter.formatMillis(time));
                } else
                {
                	// progress unknown
                	podcast.seekBar.setProgress(time);
                	podcast.setTimeText("0:00");
                }
            	// continue background updater
                if(podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
            }
        }
    }
}
