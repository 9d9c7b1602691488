package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Blinks the current-time label: each run shows or hides it according to audioCacheBoundFlag, then
 * flips the flag. It does not reschedule itself.
 */
final class TimerCallback2 implements Runnable
{
	final Podcast4366_Episode episode;

	TimerCallback2(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	@Override
	public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.audioCacheBoundFlag)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			episode.audioCacheBoundFlag = !episode.audioCacheBoundFlag;
		}
	}
}
