/*
 * Mirrors playback broadcasts from the audio service into the activity's list, seek bar, time
 * label and status text. Every broadcast is ignored unless isCurrentPlaylistPlaying is true,
 * meaning the service is bound and holds the same playlist as the screen, so events about another
 * playlist never touch this view. State changes redraw the list so the row indicators refresh,
 * position changes move the seek bar and time label, and errors go through setStatusText.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4248$AudioServiceReceiver extends BroadcastReceiver {

		final Podcast4248 activity;

		public Podcast4248$AudioServiceReceiver(Podcast4248 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (activity.isCurrentPlaylistPlaying()) {
				if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED"
						.equals(action)) {
					int mediaType;

					String state = intent
							.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");

					mediaType = intent.getIntExtra(
							"com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);

					BaseAdapter adapter = (BaseAdapter) activity
							.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// Position updates are dropped while seekBar is null, which onStop sets;
					// SEEK_POSITION defaults to 0 and the same value feeds both the bar and
					// TimeFormatter.formatMillis.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra(
								"com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);

						// The time label is looked up once and cached on the activity, following
						// the same lazy pattern as setCurrentTimeText.
						if (activity.currentTimeView == null) {
							activity.currentTimeView = (TextView) activity
									.findViewById(R.id.time_current);
						}
						if (activity.currentTimeView != null) {
							activity.currentTimeView.setText(TimeFormatter
									.formatMillis(position));
						}
					}
				} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
				} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED"
						.equals(action)) {
				} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR"
						.equals(action)) {
					String errorMsg = intent
							.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");

					if (errorMsg != null) {
						activity.setStatusText(errorMsg);
					}
				}
			}
		}
	}
