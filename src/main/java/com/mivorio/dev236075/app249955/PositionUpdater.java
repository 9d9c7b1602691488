package com.mivorio.dev236075.app249955;

/**
 * Refreshes the seek bar and time, and reposts scrollRunnable every 1000 ms while playing.
 */
final class PositionUpdater implements Runnable
{
	final Podcast4367 podcast;

	PositionUpdater(final Podcast4367 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void run()
	{
		if (podcast.audioService != null)
		{
			// audio service connected so normal timer operation

			if (podcast.progressSeekBar != null)
			{
				int position = podcast.audioService.getPosition();

				// A position of -1 is shown as 0:00.
				if (position != -1)
				{
					podcast.progressSeekBar.setProgress(position);

					podcast.setCurrentTimeText(Podcast4367.formatTime(position));
				}
				else
				{
					podcast.progressSeekBar.setProgress(position);

					podcast.setCurrentTimeText("0:00");
				}

				// keep updating while playing
				if (podcast.audioService.isPlaying())
				{
					podcast.progressSeekBar.postDelayed(podcast.scrollRunnable, 1000);
				}
			}
			else
			{
				Podcast4367.getLogTag();
			}
		}
	}
}
