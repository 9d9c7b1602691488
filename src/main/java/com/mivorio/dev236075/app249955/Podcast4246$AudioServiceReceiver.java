/*
 * Mirrors the playback service's broadcasts onto the podcast screen, but only while the service
 * holds the same playlist as the activity, so events about another playlist leave this screen
 * untouched. A state change redraws the list so row indicators follow the service. A position
 * change moves the seek bar and the elapsed-time text. An error message replaces the track title.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4246$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast4246 podcast;

    public Podcast4246$AudioServiceReceiver(final Podcast4246 podcast) {
        super();
        this.podcast = podcast;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The test is made again for each broadcast, so switching the service to another playlist
        // silences this receiver at once.
        if (this.podcast.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                final String newState = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                final BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop clears seekBar, so position events that arrive without one are dropped;
                // the same millisecond value, 0 when the extra is absent, drives both the bar and
                // the time text.
                if (this.podcast.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                }
            } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A null message leaves the title as it was, while an empty one blanks it; the
                // text is also kept in statusText for saving.
                if (errorMessage != null) {
                    this.podcast.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
