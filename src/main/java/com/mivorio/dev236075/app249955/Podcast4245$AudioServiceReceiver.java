/*
 * Updates the activity's playback display from the audio service's broadcasts. It acts only while
 * isPlaylistPlaying holds, meaning the service plays the same list the activity shows. A state
 * change redraws the list. A position change moves the seek bar and the current-time text. An
 * error replaces the track title with its message.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4245$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast4245 activity;
	
  	public Podcast4245$AudioServiceReceiver(Podcast4245 podcast) {
		super();
		activity = podcast;
	}
	
    @Override
    public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
				// The playback state has changed
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null) {
	                adapter.notifyDataSetChanged();
	            }
			} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra resets both the bar and the time text to 0. Nothing
					// updates once onStop has cleared seekBar.
					int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.formatMillis(position));
				}
			} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
	            	activity.setTrackTitle(errorMessage);
				}
			} 
		}
    }
}
