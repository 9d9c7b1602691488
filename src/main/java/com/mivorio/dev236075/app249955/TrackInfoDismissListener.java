package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

/**
 * The button path of the track-info dialog; like the cancel listener, it must clear
 * infoDialogShown.
 */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener
{
	final Podcast4366 podcast;

	TrackInfoDismissListener(final Podcast4366 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		podcast.infoDialogShown = false;
	}
}
