/*
 * On dialog cancel, a running shareTask is cancelled with interruption and cleared along with
 * trackInfoItem, and dialog 3 is removed. With no task, nothing happens.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ShareCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast4366 podcast;

	ShareCancelListener(final Podcast4366 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (podcast.shareTask != null)
		{
			podcast.shareTask.cancel(true);
			podcast.shareTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
