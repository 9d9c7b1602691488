/*
 * Clears the owner's track-info flag through setShowingTrackInfo(false) when any dialog button is
 * clicked, whichever button it is.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final TrackInfoOwner podcast;

	TrackInfoOkListener(TrackInfoOwner podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.podcast.setShowingTrackInfo(false);
	}
}
