/*
 * Passes audio service broadcasts to the activity, but only while isPlayingPlaylist reports that
 * the service plays the activity's playlist; otherwise every action is dropped. State changes
 * redraw the list, position changes update the seek bar and time label, and errors become the
 * status text. Now-playing and track changes are accepted without effect.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4258$AudioServiceReceiver extends BroadcastReceiver {
	 final Podcast4258 activity;

	    /**
	     * Creates a new AudioServiceReceiver
	     */
	    public Podcast4258$AudioServiceReceiver(Podcast4258 activity)
	    {
		super();
		this.activity = activity;
	    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Checked per broadcast; false while the service is unbound or the activity has no
		// playlist.
		boolean isSource = activity.isPlayingPlaylist();
        
		if (isSource)
		{
			if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
			{
				// seekBar is nulled in onStop. The same integer, 0 when missing, sets the bar's
				// progress and is formatted by TimeFormatter.formatMillis for the time label.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.formatMillis(position));
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action))
			{
				// Something went wrong while trying to play the file
				// Update the status area with the error message
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A null message keeps the previous status text.
				if (errorMessage != null)
				{
					activity.setStatusText(errorMessage);
				}
			}
		}
	}
}
