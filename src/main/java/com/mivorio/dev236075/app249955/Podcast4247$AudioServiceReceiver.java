/*
 * Mirrors audio service broadcasts on the Podcast4247 screen, but only while the service's
 * playlist is the same as the activity's. State changes redraw the list, position changes move the
 * seek bar and current-time label, and errors replace the track title.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4247$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4247 activity;

    public Podcast4247$AudioServiceReceiver(Podcast4247 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only handle events while the service is playing this activity's playlist
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                // Force the view to refresh as the state icon has changed
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the time label is not updated either, since both updates sit
                // inside this check.
                if (activity.seekBar != null) {
                    // The position is formatted by TimeFormatter.formatMillis, so it is in
                    // milliseconds, and the seek bar receives that same value as its progress.
                    int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    // Update numeric display, too
                    String timeStr = TimeFormatter.formatMillis(position);
                    // The label is looked up once and then reused from the activity field.
                    if (activity.timeCurrent == null) {
                        activity.timeCurrent = ((TextView) activity.findViewById(R.id.time_current));
                    }
                    if (activity.timeCurrent != null) {
                        activity.timeCurrent.setText(timeStr);
                    }
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                // Get the error message if there is one
                String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if (message != null) {
                    // setTrackTitle also stores the message as statusText, so the error text is
                    // restored after rotation.
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
