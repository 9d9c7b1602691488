/*
 * When the dialog is cancelled while a track-info task is running, cancels that task, clears the
 * task and the pending item, and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast4360 podcast;

	ProgressCancelListener(Podcast4360 podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			this.podcast.trackInfoTask = null;
			this.podcast.pendingTrackItem = null;
			this.podcast.removeDialog(3);
		}
	}
}
