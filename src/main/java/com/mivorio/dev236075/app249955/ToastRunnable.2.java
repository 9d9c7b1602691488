package com.mivorio.dev236075.app249955;

import android.widget.Toast;

/**
 * Closes progress dialog 3 and reports that track info could not be loaded.
 */
final class ToastRunnable implements Runnable
{
	final Podcast4367 podcast;

	ToastRunnable(final Podcast4367 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);

		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
