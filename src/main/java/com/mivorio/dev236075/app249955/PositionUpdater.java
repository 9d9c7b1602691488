/*
 * Copies the audio service's playback position onto the seek bar and time label. While playing, it
 * reposts pendingRunnable after 1000 ms, so the refresh loop ends when playback stops.
 */
package com.mivorio.dev236075.app249955;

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
		if (podcast.mAudioService != null)
		{
			// audio service connected so normal timer operation

			if (podcast.mProgressSeekBar != null)
			{
				int position = podcast.mAudioService.getPosition();

				if (position != -1)
				{
					podcast.mProgressSeekBar.setProgress(position);

					podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else
				{
					// A -1 position still goes to the seek bar, but the label shows 0:00 instead
					// of a formatted time.
					podcast.mProgressSeekBar.setProgress(position);

					podcast.setCurrentTimeText("0:00");
				}

				// keep updating while playing
				if (podcast.mAudioService.isPlaying())
				{
					podcast.mProgressSeekBar.postDelayed(podcast.pendingRunnable, 1000);
				}
			}
		}
	}
}
