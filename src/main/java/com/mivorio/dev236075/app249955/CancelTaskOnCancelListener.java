package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
	implements DialogInterface.OnCancelListener
{
	final Podcast4258 podcast;
	
	CancelTaskOnCancelListener(Podcast4258 podcast)
	{
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// With no pending task nothing happens. Otherwise the task is cancelled, the task and
		// item cleared, and dialog 3 removed.
		if(podcast.pendingTask != null)
        {
			podcast.pendingTask.cancel(true);
			podcast.pendingTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
        }
	}
}
