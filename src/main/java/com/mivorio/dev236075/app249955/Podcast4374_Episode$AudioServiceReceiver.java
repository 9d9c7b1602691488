/*
 * Mirrors the audio player service's broadcasts on the episode screen: the play and pause buttons,
 * seek bar, time labels and status text. A STATE_CHANGED broadcast is applied only when it comes
 * from player type 2 and its item is the playlist's current item at the index the screen shows.
 * Any other state change puts the screen into a not-playing look. Position updates go to both the
 * seek bar and the cache service, so the stored position follows playback. Track changes make the
 * screen show the new track.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is used to receive and handle broadcasts from the background AudioService,
 * which notifies the UI when the playback position and status change.
 */
public class Podcast4374_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields these broadcasts update.
     */
    final Podcast4374_Episode episode;

    public Podcast4374_Episode$AudioServiceReceiver(final Podcast4374_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
            String playbackState = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            // A missing PLAYER_TYPE reads as 0 and a missing item as null. Either one fails the
            // check below and takes the reset branch.
            int type = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
            // If the playlist is positioned on another index, or the item fails isSameItem against
            // the playlist's current item, the broadcast goes to the reset branch.
            if (type == 2 && this.episode.playlist != null && item != null
                && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && item.isSameItem(this.episode.playlist.getCurrentItem())) {
                // valueOf turns the STATE text into a PlaybackState. Only Playing shows the pause
                // button.
                PlaybackState state = PlaybackState.valueOf(playbackState);
                this.episode.updatePlayPauseButtons(state == PlaybackState.Playing);
                if (state == PlaybackState.Playing) {
                    this.episode.syncSeekBarWithService();
                    this.episode.showCurrentTimeLoading();
                    // A cache status other than NONE wins over PLAYING, so a file the cache marks
                    // STREAMING keeps that label. NONE, or no bound cache service, gives PLAYING.
                    CacheState cacheState = this.episode.resolveState(this.episode.getCurrentFile(), CacheState.PLAYING);
                    this.episode.setStatusFromState(cacheState);
                } else if (state == PlaybackState.Paused) {
                    // Paused starts the blinker. The Playing, Stopped and Preparing branches call
                    // showCurrentTimeLoading, which stops it again.
                    this.episode.startLoadingBlink();
                    this.episode.setStatusFromState(CacheState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    this.episode.resetProgress();
                    this.episode.showCurrentTimeLoading();
                    CacheState cacheState = this.episode.resolveState(this.episode.getCurrentFile(), CacheState.STOPPED);
                    this.episode.setStatusFromState(cacheState);
                } else if (state == PlaybackState.Preparing) {
                    this.episode.showCurrentTimeLoading();
                    if (this.episode.playlist != null) {
                        // This reassigns item from the broadcast's copy to the playlist's entry
                        // for the shown track.
                        item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                        if (item != null) {
                            if (item.isDownloadable()) {
                                if (this.episode.audioCacheService == null || !this.episode.audioCacheService.isCached(item.getUri())) {
                                    // Buffering is shown only for downloadable items that are not
                                    // yet cached. Cached or non-downloadable items keep their
                                    // current status text.
                                    this.episode.setStatusText(this.episode.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                // The state is parsed a second time; only Playing refreshes the
                // go-to-current-track item.
                if (PlaybackState.valueOf(playbackState) == PlaybackState.Playing) {
                    this.episode.updateGotoMenuItem();
                }
            } else {
                // This is the reset look: seek bar and time at zero and the play button shown. The
                // blinker is stopped once the time view has been looked up.
                this.episode.resetProgress();
                this.episode.updatePlayPauseButtons(false);
                this.episode.showCurrentTimeLoading();
            }
        } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
            // Position updates carry the file URI rather than a track index, so isCurrentFile
            // filters them; a null or empty FILE is ignored.
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if (this.episode.isCurrentFile(file)) {
                // SEEK_POSITION is in milliseconds, as formatMillis reads it. It goes straight
                // into the seek bar, whose max showTrack sets to the duration times 1000.
                int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(seekPosition);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
                if (this.episode.audioCacheService != null) {
                    // Storing each reported position lets updateProgressFor and
                    // syncSeekBarWithService restore it when the track is shown while the player
                    // is elsewhere.
                    this.episode.audioCacheService.setPosition(file, seekPosition);
                }
            }
        } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing TRACK_INDEX reads as -1. showTrack changes nothing when the playlist
            // yields no item for that index.
            int newTrack = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
            if (newTrack != this.episode.currentTrackIndex) {
                this.episode.showTrack(newTrack);
            }
        } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
            // Errors change the label only while a player is bound.
            if (this.episode.audioService != null) {
                this.episode.setStatusFromState(CacheState.ERROR);
            }
        }
    }
}
