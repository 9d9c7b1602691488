/*
 * Reacts to audio service broadcasts only while the service is playing this activity's playlist,
 * so events for any other playlist leave the screen untouched. State changes redraw the list rows,
 * position changes move the seek bar and the elapsed-time label, and errors replace the track
 * title text through setTrackTitle.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4371$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast4371 podcast;

	public Podcast4371$AudioServiceReceiver(Podcast4371 podcast)
	{
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context,
		Intent intent)
	{
		String action = intent.getAction();
		if (podcast.isPlayingThisPlaylist() == true)
		{
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				int players = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
			{
				// The activity sets seekBar to null in onStop, so position updates are dropped
				// while it is null.
				if (podcast.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(seekPosition);
					// The same millisecond value drives both the seek bar progress and the label
					// text.
					String formattedPosition = TimeFormatter.formatMillis(seekPosition);
					// The label view is looked up once and cached on the activity, the same field
					// setCurrentTime uses.
					if (podcast.currentTimeView == null)
					{
						podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
					}
					if (podcast.currentTimeView != null)
					{
						podcast.currentTimeView.setText(formattedPosition);
					}
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					podcast.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
