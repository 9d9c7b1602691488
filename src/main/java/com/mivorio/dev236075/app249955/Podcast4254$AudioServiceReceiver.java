/*
 * Mirrors audio service broadcasts onto the activity's screen, but only while the bound service
 * holds the same playlist as the activity. Otherwise every broadcast is dropped. State changes
 * redraw the list rows. Position updates move the seek bar and the elapsed-time label. Service
 * errors replace the title text through setStatusText.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4254$AudioServiceReceiver
    extends BroadcastReceiver {
  final Podcast4254 activity;

  public Podcast4254$AudioServiceReceiver(Podcast4254 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // This gate uses isCurrentPlaylistPlaying, which is true whenever the service holds this
    // playlist, playing or not. Broadcasts about another playlist never touch this screen.
    if (this.activity.isCurrentPlaylistPlaying()) {
      if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
        intent.getStringExtra(
            "com.mivorio.dev236075.app249955.extra.STATE");

        intent.getIntExtra(
            "com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
            0);

        BaseAdapter adapter
            = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED"
          .equals(action)) {
        // seekBar is cleared in onStop. Position updates that arrive while it is null also skip
        // the time label.
        if (this.activity.seekBar != null) {
          int position = intent.getIntExtra(
              "com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          String prevPos
                = TimeFormatter.formatMillis(position);
            // The label is looked up once and cached on the activity. Later updates reuse the same
            // view.
            if (this.activity.timeCurrentView == null) {
              this.activity.timeCurrentView
                  = (TextView) this.activity
                  .findViewById(R.id.time_current);
            }
            if (this.activity.timeCurrentView != null) {
              this.activity.timeCurrentView.setText(prevPos);
            }
        }
      } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
      } else if (
          "com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR"
          .equals(action)) {
        String errorMessage = intent.getStringExtra(
            "com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");

        // A null message is ignored. An empty one is passed on and blanks the title.
        if (errorMessage != null) {
          this.activity.setStatusText(errorMessage);
        }
      }
    }
  }
}
