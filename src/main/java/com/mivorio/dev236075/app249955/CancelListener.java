/*
 * Clears Podcast4361's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	CancelListener(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void onCancel(final DialogInterface dialogInterface) {
		this.podcast.showingTrackInfo = false;
	}

	final Podcast4361 podcast;
}
