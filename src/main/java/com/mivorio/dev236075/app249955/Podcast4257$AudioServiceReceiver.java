/*
 * Mirrors audio service broadcasts into the activity's list, seek bar and labels, but only while
 * the service holds the same playlist the activity shows, as isPlayingPlaylist decides; any other
 * broadcast is dropped. State changes redraw the list, position changes move the seek bar and
 * current-time label, and errors replace the track title text.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Podcast4257$AudioServiceReceiver 
    extends BroadcastReceiver 
{
    /**
     * Owning activity; its seek bar, list adapter and text setters are used from onReceive, which
     * runs on the main thread for receivers registered without a handler.
     */
    final Podcast4257 activity;
    
    public Podcast4257$AudioServiceReceiver(final Podcast4257 newActivity) 
    {
        super();
        
        activity = newActivity;
    }

    @Override
    public void onReceive(final Context context, 
            final Intent intent) 
    {
        final String action = intent.getAction();
        
        // The check runs for every broadcast, so once the service moves to another playlist this
        // activity ignores it until the playlists match again.
        if (activity.isPlayingPlaylist())
        {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) 
            {
                final String state = 
                		intent.getStringExtra(
                				"com.mivorio.dev236075.app249955.extra.STATE");
                final int playerType = 
                		intent.getIntExtra(
                				"com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                
                BaseAdapter listAdapter = 
                	(BaseAdapter)activity.getListAdapter();
                
                // The adapter is null until the activity's updateList has created it.
                if (listAdapter != null) 
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else 
            if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) 
            {
                // Puts the current position on seek bar and labels.
                final SeekBar progress = activity.seekBar;
                // The activity sets seekBar to null in onStop, so position updates that arrive
                // after that are ignored.
                if (progress != null) {
                    final int seekPosition = 
                        intent.getIntExtra(
                                "com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    // A missing SEEK_POSITION reads as 0; the same value drives the bar and,
                    // through TimeFormatter.formatMillis, the current-time label.
                    progress.setProgress(seekPosition);

                    activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
            } 
            else
            if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
            {
            } 
            else
            if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) 
            {                    
            } 
            else
            if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) 
            {
                // Puts the error message in the "Now Playing" field.
                final String message = 
                		intent.getStringExtra(
                				"com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // setTrackTitle also stores the text in statusText, so the error text survives
                // recreation through the activity's saved instance state.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    } // onReceive
        
} // class AudioServiceReceiver
