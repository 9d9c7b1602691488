/*
 * Clears the owner's track-info flag by calling setShowingTrackInfo(false) when the dialog is
 * cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final TrackInfoOwner podcast;

	TrackInfoCancelListener(TrackInfoOwner podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.podcast.setShowingTrackInfo(false);
	}
}
