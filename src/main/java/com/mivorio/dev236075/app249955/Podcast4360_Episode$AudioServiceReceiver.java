/*
 * Relays playback-service broadcasts to the episode screen: state changes, position ticks, track
 * changes and errors. A state change is applied only when it comes from player type 2 and
 * describes the track the episode is showing. Otherwise the screen is reset to a stopped look.
 * Position ticks for the current file move the seek bar and are also written to the cache, so the
 * stored resume position follows playback.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4360_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4360_Episode episode;

    public Podcast4360_Episode$AudioServiceReceiver(Podcast4360_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
            // All five checks must pass: player type 2, a playlist, a current item in the
            // broadcast, the playlist's current index equal to the displayed track, and that item
            // matching the playlist's current item. For example, showing track 3 while the
            // playlist's current index is 2 takes the else branch.
            if(playerType == 2 && this.episode.playlist != null && currentItem != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && currentItem.isSameItem(this.episode.playlist.getCurrentItem())) {
                Podcast4360_Episode.applyPlaybackState(this.episode, PlaybackState.valueOf(state));
                if(PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    this.episode.updateGotoTrackItem();
                }
            } else {
                // Any state broadcast that fails the checks zeroes the seek bar, shows the play
                // button and restarts blinking.
                this.episode.resetSeekBar();
                Podcast4360_Episode.showPlayButton(this.episode);
                this.episode.startBlink();
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if(this.episode.isCurrentFile(file)) {
                // The position is in milliseconds, the unit the seek bar max and
                // TimeFormatter.formatMillis use; a missing extra gives 0.
                int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                if(this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }

                if(this.episode.audioCache != null) {
                    this.episode.audioCache.setPosition(file, position);
                }
            }
        } else if(!"com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // NOW_PLAYING_TEXT_CHANGED is excluded by the enclosing test, so it changes nothing.
            if("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
                int track = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
                // A missing extra gives -1, which is passed on when it differs from currentTrack.
                // loadTrack then acts only if the playlist has an item at that index.
                if(track != this.episode.currentTrack) {
                    Podcast4360_Episode.showTrack(this.episode, track);
                }
            } else if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
                // Reached only while the episode holds a bound service reference; otherwise ERROR
                // is ignored.
                Podcast4360_Episode.showStatus(this.episode, CacheState.ERROR);
            }
        }

    }
}
