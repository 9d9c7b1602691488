/*
 * Dialog button handler that clears showingTrackInfo on any button, doing what CancelFlagListener
 * does on cancel.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
	final Podcast4246 podcast;

	ClickDismissListener(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
