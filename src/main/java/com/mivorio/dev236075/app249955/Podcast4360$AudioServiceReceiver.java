/*
 * Mirrors playback events from the audio service into the list activity, but only when the service
 * holds the activity's own playlist; otherwise every broadcast is dropped. A state change redraws
 * the list so row indicators follow the player. A position change moves the seek bar and the
 * current-time label, and an error message replaces the track title text.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4360$AudioServiceReceiver
extends BroadcastReceiver
{
	final Podcast4360 activity;

	public Podcast4360$AudioServiceReceiver(final Podcast4360 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// isCurrentPlaylistPlaying is false when the service is unbound or no playlist is loaded,
		// so nothing is updated until both exist.
		final boolean bcastForCurrentList = this.activity.isCurrentPlaylistPlaying();
		if (!bcastForCurrentList) {
			return;
		}
		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
			intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
			intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
			final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
			// onStop clears progressBar, and position updates are ignored while it is null.
			if (this.activity.progressBar != null) {
				// A missing extra reads as 0, which moves both the bar and the label back to the
				// start.
				final int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
				this.activity.progressBar.setProgress(seekPosition);
				final String timeText = TimeFormatter.formatMillis(seekPosition);
				// The label is looked up lazily and cached in the same activity field that
				// setCurrentTime uses.
				if (this.activity.currentTimeView == null) {
					this.activity.currentTimeView = (TextView)this.activity.findViewById(R.id.time_current);
				}
				if (this.activity.currentTimeView != null) {
					this.activity.currentTimeView.setText(timeText);
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {}
		else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {}
		else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (stringExtra != null) {
				// setTrackTitle also stores the message in statusText, which is saved across
				// activity recreation.
				this.activity.setTrackTitle(stringExtra);
			}
		}
	}
}
