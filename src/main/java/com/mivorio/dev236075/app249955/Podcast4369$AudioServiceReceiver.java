/*
 * Updates the list screen's player area from audio service broadcasts, but only while the
 * activity's playlist is the one the service holds. A state change redraws the rows, a position
 * change moves the seek bar and the elapsed-time text, and an error message replaces the track
 * title line. Other actions admitted by the activity's filter pass through with no effect.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4369$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4369 activity;

    public Podcast4369$AudioServiceReceiver(Podcast4369 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isCurrentPlaylist()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is cleared in onStop, and while it is null position updates are dropped.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    // The same value sets the bar and, formatted as milliseconds, the current-time
                    // label.
                    Podcast4369.setCurrentTimeText(this.activity, TimeFormatter.formatMillis(position));
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if (status != null) {
                    Podcast4369.showStatusText(this.activity, status);
                }
            }
        }
    }
}
