/*
 * Updates the episode screen from audio service broadcasts while that service is playing this
 * activity's playlist. State changes redraw the rows, position changes move the seek bar and the
 * elapsed-time text, and errors replace the status text.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Service broadcasts are ignored unless the service is playing this activity's playlist.
 */
public class Podcast4366$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4366 podcast;

	public Podcast4366$AudioServiceReceiver(Podcast4366 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// isPlayingPlaylist needs both a bound service and a loaded playlist, so broadcasts that
		// arrive before binding or before the playlist loads are dropped.
		if (podcast.isPlayingPlaylist()) {
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
				// progressBar is null after onStop, and then position updates are dropped.
				if (podcast.progressBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					// The same seek value drives both the bar and the formatted time text.
					podcast.progressBar.setProgress(seekPosition);
					podcast.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
			} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A missing message leaves the previous status text; an empty one clears it.
				if (text != null)
					podcast.setStatusText(text);
			}
		}
	}
}
