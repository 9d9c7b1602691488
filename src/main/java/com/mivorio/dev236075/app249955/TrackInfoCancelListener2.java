/*
 * Clears showingTrackInfo when the track-info dialog is cancelled rather than closed through a
 * button.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener
{
	final Podcast4367 podcast;

	TrackInfoCancelListener2(final Podcast4367 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
