/*
 * Clears the screen's showingTrackInfo flag when any button of its dialog is clicked; whichButton
 * is ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final Podcast4372 podcast;
	
	DismissClickListener(Podcast4372 podcast) {
		this.podcast = podcast;
	}
	
	public final void onClick(DialogInterface dialog,
			int whichButton) {
		podcast.showingTrackInfo = false;
	}	
}
