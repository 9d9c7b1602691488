/*
 * Relays playback broadcasts from the audio service to the list activity, but only while the
 * service holds the same playlist as the activity, so events from another playlist leave this
 * screen untouched. State changes redraw the list, position updates move the seek bar and time
 * label, and error broadcasts replace the status text shown above the list.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4374$AudioServiceReceiver extends BroadcastReceiver {
	
    final Podcast4374 activity;
    
    public Podcast4374$AudioServiceReceiver(Podcast4374 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {            
        String action = intent.getAction();
        
        // Every action is dropped while the service is unbound (audioService null) or holds a
        // different playlist.
        if (activity.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
            	// onStop sets seekBar to null, so position updates arriving after that are
            	// skipped.
            	if (activity.seekBar != null) {
                    // Positions are milliseconds, since formatTime passes them to
                    // TimeFormatter.formatMillis; a broadcast without the extra reads as 0.
                    int pos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText(Podcast4374.formatTime(pos));
            	} else {
            	    Podcast4374.isSeekBarEnabled();
            	}
            } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Podcast4374.isNowPlayingTextEnabled();
            } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {                
            } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if (msg != null) {
                    // setStatusText also stores the text so onSaveInstanceState can restore it
                    // after recreation.
                    activity.setStatusText(msg);
                }
            }                
        }
    }
}
