/*
 * Keeps a Podcast4363 activity's list, seek bar, elapsed-time label and status text in step with
 * audio service broadcasts. Every broadcast is ignored unless isPlayingPlaylist holds, so playback
 * of another playlist leaves this screen unchanged.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

	public class Podcast4363$AudioServiceReceiver extends BroadcastReceiver 
	{
		final Podcast4363 activity;
		
		public Podcast4363$AudioServiceReceiver(final Podcast4363 activity) {
			this.activity = activity;
		}
		
		/**
		 * Invoked when receiving an Intent broadcast.
		 */
		@Override
		public void onReceive(
				final Context context, 
				final Intent intent) {
			final String action = intent.getAction();
			// Checked on each broadcast because the activity's playlist and service binding can
			// change between events.
			final boolean uiRefreshNeeded = activity.isPlayingPlaylist(); 
			if (uiRefreshNeeded) {
	    		if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
	    			final String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");	    				
	    			final int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);	    			

					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	    		} else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
	    			// onStop sets seekBar to null, and position updates are then dropped.
	    			if (activity.seekBar != null) {
		    			// A missing extra reads as 0; the same millisecond value feeds both the
		    			// bar and TimeFormatter.formatMillis, e.g. 65000 moves the bar to 65000
		    			// and the label to the text for 65 s.
		    			final int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
		    			activity.seekBar.setProgress(position);
		    			
		    			// The view is found lazily and cached on the activity, which
		    			// setTimeCurrentText also uses.
		    			if (activity.timeCurrentView == null) {
							activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
						}
						if (activity.timeCurrentView != null) {
							activity.timeCurrentView.setText(TimeFormatter.formatMillis(position));
						}
	    			}
	    		} else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
	    			final String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
	    			if (message != null) {
	    				// A null message is skipped, but an empty one still clears the status
	    				// text.
	    				Podcast4363.showStatusText(activity, message);
	    			}
	    		}
			}
		}		
	}
