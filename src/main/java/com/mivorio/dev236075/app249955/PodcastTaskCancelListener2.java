/*
 * When the dialog is cancelled while a task is pending, cancels that task with interruption,
 * clears it and the track info item, and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastTaskCancelListener2 implements DialogInterface.OnCancelListener {

	PodcastTaskCancelListener2(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.pendingTask != null) {
			podcast.pendingTask.cancel(true);
			podcast.pendingTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}

	final Podcast4256 podcast;
}
