/*
 * Listens for audio service broadcasts and passes them to the owning Podcast4368, but only while
 * isCurrentPlaylistPlaying() is true, so another playlist's playback leaves this screen alone. A
 * state change redraws the list, a position change moves the seek bar and the elapsed-time text,
 * and an error message goes to the status line.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4368$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast4368 activity;

    public Podcast4368$AudioServiceReceiver(Podcast4368 mainActivity){
    	super();
    	activity = mainActivity;
    }

	// Decode broadcast intents
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
		
	    // Check if this is for the current playlist
	    if(activity.isCurrentPlaylistPlaying()){
		    if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)){
				intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
				
				// Notify the list view to show the status change using the service status
					BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
					
					if(listAdapter != null)
						listAdapter.notifyDataSetChanged();
				
		    } else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
	    		// Update the screen, if it exists
	        	if(activity.seekBar != null){
	        		// The same position value sets the seek bar and is formatted by
	        		// TimeFormatter.formatMillis; if the extra is missing, 0 is used.
	        		int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
	        	
	        		activity.seekBar.setProgress(position);
	    			
	        		// Update elapsed time
	        		final String s = TimeFormatter.formatMillis(position);
	    		
	            	// The view is looked up once and kept in the activity field that
	            	// setCurrentTime also uses.
	            	if(activity.timeCurrentView == null)
	            		activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);

	            	if(activity.timeCurrentView != null)
	            		activity.timeCurrentView.setText(s);
	        	}
	        } else if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)){
		    	String msg = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
		    
		    	// A null message is ignored; otherwise setStatusText shows it and keeps it for
		    	// onSaveInstanceState.
		    	if(msg != null)
		    		activity.setStatusText(msg);
		    }
	    }
	}
}
