package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ShareCancelListener2 implements DialogInterface.OnCancelListener
{
	final Podcast4367 podcast;

	ShareCancelListener2(final Podcast4367 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Runs only while a loader exists; with none, the loader and item stay as they are.
		if (podcast.trackInfoLoader != null)
		{
			podcast.trackInfoLoader.cancel(true);
			podcast.trackInfoLoader = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
