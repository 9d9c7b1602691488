/*
 * Updates the podcast list screen from playback-service broadcasts, but only while the bound
 * service is playing this screen's playlist; in every other case each broadcast is ignored. A
 * state change redraws the list so the current row can show its state. A position change moves the
 * seek bar and the elapsed-time text. An error message replaces the track title.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4249$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4249 activity;
    public Podcast4249$AudioServiceReceiver(Podcast4249 activity) {
          this.activity = activity;
        }
    @Override
    public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          // isCurrentPlaylistPlaying is false while the service is unbound or holds another
          // playlist, so broadcasts about other playlists leave this screen alone.
          if (activity.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
              intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
              intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
              // Refresh the list view to show the current state
              // next to the current item.
              BaseAdapter adapter =
                (BaseAdapter)activity.getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
              // Update the time field to show the
              // playback position.
              if (activity.seekBar != null) {
                // The same value sets the seek bar progress and is formatted by
                // TimeFormatter.formatMillis. A missing extra gives 0. Nothing happens while the
                // seek bar is null.
                int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                String time = TimeFormatter.formatMillis(position);
                // The time view is found on first use and kept in activity.timeCurrentView, which
                // the activity's setCurrentTime also uses.
                if (activity.timeCurrentView == null) {
                  activity.timeCurrentView =
                    (TextView)activity.findViewById(R.id.time_current);
                }
                if (activity.timeCurrentView != null) {
                  activity.timeCurrentView.setText(time);
                }
              }
            } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
              final String errorMessage =
                intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
              if (errorMessage != null) {
                // setTrackTitle shows the text in the title view and also stores it as the status
                // text that the activity saves across recreation.
                activity.setTrackTitle(errorMessage);
              }
            }
          }
        }
}
