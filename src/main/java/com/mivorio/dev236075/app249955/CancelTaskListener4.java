/*
 * Dialog cancel handler that aborts a pending track-info lookup: it cancels the task with
 * interruption, drops the task and item references, and removes dialog 3.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
	final Podcast4246 podcast;

	CancelTaskListener4(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// When no lookup is pending, nothing happens, so a repeated cancel has no effect.
		if (podcast.pendingTrackInfo != null) {
			podcast.pendingTrackInfo.cancel(true);
			podcast.pendingTrackInfo = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
