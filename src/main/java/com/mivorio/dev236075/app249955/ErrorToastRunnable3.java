/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the
 * Podcast4361 context.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class ErrorToastRunnable3 implements Runnable {

	ErrorToastRunnable3(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Podcast4361 podcast;
}
