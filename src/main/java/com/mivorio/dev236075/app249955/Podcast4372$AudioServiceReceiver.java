/*
 * Forwards audio service broadcasts to the list activity, but only while the activity's playlist
 * is the one the service holds, so updates for another playlist never touch this screen. State
 * changes redraw the list. Position updates move the seek bar and the elapsed-time label. Errors
 * replace the track title with the error text.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4372$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4372 activity;
    
    public Podcast4372$AudioServiceReceiver(Podcast4372 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked on every broadcast rather than once, because the service's playlist can change
        // between broadcasts.
        if (this.activity.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                int module = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the whole position update is skipped, including the time
                // label.
                if (this.activity.seekBar != null) {
                    int seek = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seek);
                    
                    // Looked up lazily and cached in the activity's field, so later position
                    // updates skip the view search.
                    if (this.activity.timeCurrentView == null) {
                        this.activity.timeCurrentView = (TextView) this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.timeCurrentView != null) {
                        this.activity.timeCurrentView.setText(TimeFormatter.formatMillis(seek));
                    }
                }
            }
            else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setStatusText(message);
                }
            }
        }
    }
}
