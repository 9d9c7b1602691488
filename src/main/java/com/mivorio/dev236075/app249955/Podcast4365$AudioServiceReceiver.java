/*
 * Applies audio service broadcasts to the Podcast4365 screen, but only while the service is
 * playing this screen's own playlist. Because of that check, progress from some other playlist
 * never moves this screen's seek bar or status text. State changes redraw the list rows, position
 * updates move the seek bar and the elapsed-time text, and errors replace the status text.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives Audio Service broadcast messages
 */
public class Podcast4365$AudioServiceReceiver extends BroadcastReceiver {
    // Fields ====================================================================================
    final Podcast4365 activity;

    // Constructors ==============================================================================
    public Podcast4365$AudioServiceReceiver(Podcast4365 podcast) {
        activity = podcast;
    }

    // Methods ===================================================================================
    /**
     * Responds to the message by updating the user interface.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistPlaying is false when the service is unbound or has no playlist, so every
        // action is ignored in those cases.
        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
                // Show current position
                if (activity.seekBar != null) {
                    // A missing extra reads as 0, which resets the bar and the time text to the
                    // start. The same value drives both: for example, 65000 goes to setProgress
                    // unchanged and to formatMillis for the label.
                    int position = intent.getIntExtra(
                            "com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                // Update status text with error message
                String message = intent.getStringExtra(
                        "com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A null message leaves the previous status text in place.
                if (message != null) {
                    activity.setStatusText(message);
                }
            }
        }
    }
}
