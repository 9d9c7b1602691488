/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastDismissCancelListener implements DialogInterface.OnCancelListener {

	PodcastDismissCancelListener(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}

	final Podcast4256 podcast;
}
