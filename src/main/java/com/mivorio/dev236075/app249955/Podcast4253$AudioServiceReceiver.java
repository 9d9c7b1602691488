/*
 * Receives the audio service's broadcasts for one Podcast4253 activity and updates its list rows,
 * progress slider, elapsed-time text and status line. Every action is ignored unless
 * isCurrentPlaylistPlaying reports that the service holds this activity's playlist, so broadcasts
 * about another playlist leave the screen unchanged. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Handles broadcasts from the audio service.
 */
public class Podcast4253$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4253 activity;
    
    public Podcast4253$AudioServiceReceiver(Podcast4253 activity) {
      this.activity = activity;
    }
    
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isCurrentPlaylistPlaying()) {
          if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
            intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);

            // A state change redraws the rows so each one can show the new playback state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
            // update slider
            if (activity.progressBar != null) {
              // The slider moves only when the activity has one. A missing SEEK_POSITION extra
              // yields 0, which resets slider and time to the start.
              int sliderPos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
              activity.progressBar.setProgress(sliderPos);

              // Update time elapsed as well
              if (activity.timeCurrentView == null) {
                // The elapsed-time view is looked up on first use and kept on the activity for
                // later position broadcasts.
                activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
              }
              if (activity.timeCurrentView != null) {
                activity.timeCurrentView.setText(TimeFormatter.formatMillis(sliderPos));
              }
            }
          } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
          } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            // setStatus also stores the text in statusText, so onSaveInstanceState keeps the error
            // across a configuration change.
            if (errorMessage != null) {
              Podcast4253.setStatus(activity, errorMessage);
            }
          }
        }
      }
    }
