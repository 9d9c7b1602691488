/*
 * Updates the list screen from the audio service's broadcasts, but only while that service holds
 * this screen's playlist, as checked through isPlaylistPlaying. State changes redraw the list
 * rows, position updates move the seek bar and time label, and playback errors replace the track
 * title.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4373$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast4373 podcast;
	
	public Podcast4373$AudioServiceReceiver(Podcast4373 audio) {
		super();
		
		this.podcast = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts that arrive while the service plays another playlist are dropped whole, so
		// that playback never moves this seek bar or title.
		if (this.podcast.isPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
				// State has changed, so refresh the list
				String operation = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);

				BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.podcast.seekBar != null) {
					// One millisecond value drives both the seek bar progress and the formatted
					// time label; with no SEEK_POSITION extra, both go to zero.
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					// The player is active so update the view
					this.podcast.seekBar.setProgress(seekPosition);
					this.podcast.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update in the list
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update in the list
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				// Display the error during the playback
				String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (null != message) {
					this.podcast.setTrackTitle(message);
				}
			}
		}
	}
}
