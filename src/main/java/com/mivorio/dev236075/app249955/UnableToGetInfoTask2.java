/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; the track info
 * fields stay unchanged.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class UnableToGetInfoTask2 implements Runnable {
		
		final Podcast4375 playlist;
		
		UnableToGetInfoTask2(Podcast4375 playlist) { 
			super(); 
			this.playlist = playlist;
		}
		
		@Override
		public void run() {
			playlist.removeDialog(3);
			Toast.makeText(playlist, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
}
