/*
 * Passes a dialog's cancel event on to the screen's cancelTrackInfo.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the track info lookup.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final TrackInfoScreen podcast;

	TrackInfoProgressCancelListener(TrackInfoScreen podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Called when the dialog is cancelled, for example by the back key. The screen then stops
		// the lookup.
		this.podcast.cancelTrackInfo();
	}
}
