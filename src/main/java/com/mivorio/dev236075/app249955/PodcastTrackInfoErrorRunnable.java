/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class PodcastTrackInfoErrorRunnable implements Runnable {

	PodcastTrackInfoErrorRunnable(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Podcast4256 podcast;
}
