/*
 * Runnable that closes dialog 3 and shows a long toast reporting that track info could not be
 * fetched.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class ErrorToastRunnable2 implements Runnable {
	final Podcast4246 podcast;

	ErrorToastRunnable2(Podcast4246 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
