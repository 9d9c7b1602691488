/*
 * Reflects audio service broadcasts in the list activity, but only while the service holds this
 * activity's playlist, as decided by isPlayingPlaylist. State changes redraw the list rows,
 * position updates move the seek bar and the elapsed time label, and errors replace the track
 * title text.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4250$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4250 activity;

	public Podcast4250$AudioServiceReceiver(Podcast4250 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Broadcasts while the service plays a different playlist are dropped entirely, so another
		// list's playback never moves this screen's seek bar or title.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(intentAction)) {
				String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
				BaseAdapter ba = (BaseAdapter)activity.getListAdapter();
				if (ba != null) {
					ba.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(intentAction)) {
				// Position updates are skipped while seekBar is null, which onStop sets.
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					// The time label is looked up once and cached, as Podcast4250.setCurrentTime
					// does; onStop does not clear this cache.
					if (activity.currentTimeView == null) {
						activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setText(TimeFormatter.formatMillis(pos));
					}
				}
			} else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			} else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(intentAction)) {
			} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(intentAction)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// setTrackTitle also stores the text in statusText, so the error text survives
					// recreation through onSaveInstanceState.
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
