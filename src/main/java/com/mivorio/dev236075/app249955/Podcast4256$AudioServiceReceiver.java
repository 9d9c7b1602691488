/*
 * Feeds the audio service's playback broadcasts back into the podcast list activity, which
 * registers this receiver in onStart and unregisters it in onStop. Broadcasts are ignored unless
 * the service holds the same playlist the activity shows. When it does, state changes redraw the
 * list, position changes move the seek bar and the elapsed-time text, and errors become the status
 * text. Now-playing-text and track-changed broadcasts cause no change.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4256$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4256 activity;

    public Podcast4256$AudioServiceReceiver(Podcast4256 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The early return keeps playback of another playlist from redrawing rows or moving the
        // seek bar on this screen.
        boolean currentActive = activity.isCurrentPlaylistPlaying();
        if(!currentActive) {
            return;
        }
        if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",0);
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
            // Position updates apply only while the seek bar exists, and onStop clears it. The
            // time view is looked up on first need and cached in the activity field.
            if(activity.progressSeekBar != null) {
                int seekPos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                activity.progressSeekBar.setProgress(seekPos);
                if(activity.currentTimeView == null) {
                    activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                }
                if(activity.currentTimeView != null) {
                    activity.currentTimeView.setText(TimeFormatter.formatMillis(seekPos));
                }
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else if(!"com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
            // A null message leaves the status text unchanged; an empty one replaces it.
            String errorMsg = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            if(errorMsg != null) {
                activity.setStatusText(errorMsg);
            }
        }
    }
}
