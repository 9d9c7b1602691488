/*
 * Updates the Podcast4361 screen from audio service broadcasts, but only while the service is
 * playing this activity's playlist. State changes redraw the list. Position changes move the seek
 * bar and the current-time label. Errors replace the text of the track title line.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4361$AudioServiceReceiver extends BroadcastReceiver {

	private final Podcast4361 activity;

	public Podcast4361$AudioServiceReceiver(Podcast4361 activity) {
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
	    // isPlaylistPlaying is also false while no service is bound or no playlist is loaded, so
	    // those broadcasts are dropped as well.
	    if (!activity.isPlaylistPlaying()) {
	        // Only react to service messages about the playlist we own.
		    return;
	    }
	    if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
	        // Gets status info from intent.
	        intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
	        intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
	        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        if (adapter != null) {
	            adapter.notifyDataSetChanged();
	        }
	    } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
		    //  Gets time from intent.
		    if (activity.seekBar != null) {
		        // The position defaults to 0 when the extra is absent, which moves the bar back to
		        // its start.
		        final int pos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
		        activity.seekBar.setProgress(pos);
		        // The time view is looked up on first use and then cached in the activity field
		        // for later broadcasts.
		        if (activity.currentTimeView == null) {
		        	activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
		        }
		        if (activity.currentTimeView != null) {
		        	activity.currentTimeView.setText(TimeFormatter.formatMillis(pos));
		        }
			}
	    } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
			    // showStatusText also stores the text in statusText, so the error survives a
			    // configuration change through the saved instance state.
			    activity.showStatusText(errorMessage);
			}
        }
	}
	
}
