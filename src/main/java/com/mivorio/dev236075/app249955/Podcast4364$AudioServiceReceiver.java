/*
 * Mirrors audio service broadcasts into the activity's list, seek bar and status line. It runs
 * only while the activity keeps it registered between onStart and onStop, and it drops every
 * broadcast unless the service is bound and holds the same playlist as the activity.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4364$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4364 activity;

	public Podcast4364$AudioServiceReceiver(Podcast4364 podcast4364) {
		super();
		activity = podcast4364;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast4364 activity = this.activity;
		String action = intent.getAction();
		// isCurrentPlaylistPlaying is true for a bound service holding the same playlist whether
		// or not it is actually playing, so broadcasts about another playlist are dropped.
		if (activity.isCurrentPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
				// Nothing is updated without the seek bar field, which onStop clears; a missing
				// position extra resets the bar to 0.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					String timeText = TimeFormatter.formatMillis(seekPosition);
					// The time label is looked up lazily and cached in the activity field.
					if (activity.timeCurrentView == null) {
						activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null) {
						activity.timeCurrentView.setText(timeText);
					}
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setStatusText(message);
				}
			}
		}
	}
}
