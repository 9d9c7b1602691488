/*
 * Mirrors the audio service's playback broadcasts into the Podcast4367 activity, but only while
 * isCurrentPlaylistPlaying reports that the service holds this activity's playlist. A state change
 * redraws the list, a position update moves the seek bar and current-time label, and an error
 * replaces the status text. The other registered actions pass through with no effect. The activity
 * registers the receiver in onStart and unregisters it in onStop, and the receiver caches the time
 * view in the activity's mCurrentTimeView.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4367$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4367 activity;

    public Podcast4367$AudioServiceReceiver(Podcast4367 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that concern a different playlist are dropped, so this list never shows
        // another playlist's progress.
        if (this.activity.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only while the activity holds a seek bar; onStop sets
                // that field to null.
                if (this.activity.mProgressSeekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    this.activity.mProgressSeekBar.setProgress(seekPosition);
                    // The time view is found once and cached on the activity, so later updates
                    // skip findViewById; setCurrentTimeText uses the same cache.
                    if (this.activity.mCurrentTimeView == null) {
                        this.activity.mCurrentTimeView = (TextView)this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.mCurrentTimeView != null) {
                        // SEEK_POSITION defaults to 0 and is formatted by
                        // TimeFormatter.formatMillis, so the value is treated as milliseconds.
                        this.activity.mCurrentTimeView.setText(TimeFormatter.formatMillis(seekPosition));
                    }
                }
            } else if (!"com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                if (!"com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
                    if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                        if (errorMessage != null) {
                            this.activity.setStatusText(errorMessage);
                        }
                    }
                }
            }
        }
    }
}
