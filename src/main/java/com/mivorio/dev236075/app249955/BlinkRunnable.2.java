package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Toggles the time view on each run; blinkVisible holds the visibility to apply next.
 */
final class BlinkRunnable implements Runnable
{
	final Podcast4367 podcast;

	BlinkRunnable(final Podcast4367 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void run()
	{
		if (podcast.currentTimeView != null)
		{
			if (podcast.blinkVisible)
			{
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}

			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
