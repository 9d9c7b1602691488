/*
 * Dialog cancel handler that clears showingTrackInfo, so the podcast screen no longer records
 * track info as shown.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Podcast4246 podcast;

	CancelFlagListener(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
