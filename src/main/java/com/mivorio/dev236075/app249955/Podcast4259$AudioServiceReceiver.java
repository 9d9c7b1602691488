/*
 * Reflects AudioService broadcasts in the Podcast4259 activity, but only while the activity's
 * playlist is the one the service holds; otherwise every broadcast is dropped. A state change
 * redraws the list. A position change moves the seek bar and the current-time label. An error
 * message replaces the track title.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Respond to AudioService events.
 */
public class Podcast4259$AudioServiceReceiver extends
		BroadcastReceiver {

	final Podcast4259 activity;

	/**
	 * Create a new AudioServiceReceiver
	 * @param activity
	 * 		Stores the Activity that will be notified of various AudioService events.
	 */
	public Podcast4259$AudioServiceReceiver(Podcast4259 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The gate keeps events about another playlist from moving this screen's seek bar or rows.
		if (activity.isCurrentPlaylistPlaying()) {
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED"
					.equals(action)) {
				String audioState = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// onStop nulls seekBar, so position updates are skipped until it is assigned
				// again.
				if (activity.seekBar != null) {
					int seekTo = intent.getIntExtra(
							"com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekTo);
					// The same SEEK_POSITION value feeds both the bar progress and the formatted
					// time text.
					String timeText = TimeFormatter.formatMillis(seekTo);
					// The label is looked up lazily and cached in the activity's currentTimeView
					// field, the same field setCurrentTime uses.
					if (activity.currentTimeView == null) {
						activity.currentTimeView = (TextView) activity
								.findViewById(R.id.time_current);
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setText(timeText);
					}
				}
			} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				String errorMsg = intent
						.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					Podcast4259.showTrackTitle(activity, errorMsg);
				}
			}
		}
	}

}
