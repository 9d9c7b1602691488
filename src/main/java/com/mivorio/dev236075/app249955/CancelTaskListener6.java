/*
 * When the dialog is cancelled, interrupts any running track-info lookup, clears the task and its
 * item, and removes dialog 3.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {

	CancelTaskListener6(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void onCancel(final DialogInterface serviceP) {
		if (this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			this.podcast.trackInfoTask = null;
			this.podcast.trackInfoItem = null;
			this.podcast.removeDialog(3);
		}
	}

	final Podcast4361 podcast;
}
