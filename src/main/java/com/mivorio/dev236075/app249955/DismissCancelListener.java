/*
 * Clears the screen's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final Podcast4372 podcast;
	
	DismissCancelListener(Podcast4372 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
