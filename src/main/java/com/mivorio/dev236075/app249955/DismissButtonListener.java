/*
 * Clears Podcast4361's showingTrackInfo flag when any button of the dialog is pressed, whatever
 * the button index.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DismissButtonListener implements DialogInterface.OnClickListener {

	DismissButtonListener(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void onClick(final DialogInterface dialogInterface, final int n) {
		this.podcast.showingTrackInfo = false;
	}

	final Podcast4361 podcast;
}
