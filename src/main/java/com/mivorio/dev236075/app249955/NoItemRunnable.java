/*
 * Removes dialog 3 from the given activity and shows a long toast saying the track info could not
 * be fetched.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.widget.Toast;

final class NoItemRunnable implements Runnable {
	final Activity podcast;

	NoItemRunnable(Activity podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
