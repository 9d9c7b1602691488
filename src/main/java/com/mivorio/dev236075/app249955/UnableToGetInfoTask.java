/*
 * Removes the wait dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class UnableToGetInfoTask implements Runnable {
	final Podcast4372 podcast;
	
	UnableToGetInfoTask(Podcast4372 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		podcast.removeDialog(3);
		
		Toast.makeText(podcast, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();			
	}
}
