package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

/**
 * Cancels trackInfoLoader, clears it and trackInfoItem and removes dialog 3. Without a loader, cancelling
 * does nothing.
 */
final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	final Podcast4372 podcast;
	
	CancelTaskListener2(Podcast4372 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoLoader != null) {
			podcast.trackInfoLoader.cancel(true);
			podcast.trackInfoLoader = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}		
	}
}
