/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; which is not checked.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class PodcastDismissClickListener implements DialogInterface.OnClickListener {

	PodcastDismissClickListener(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}

	final Podcast4256 podcast;
}
