/*
 * Turns audio service broadcasts into updates on the episode screen. STATE_CHANGED drives the
 * play/pause buttons, progress updates and status text only when it comes from player type 2 and
 * the playlist's current index and item match the track shown. Any other STATE_CHANGED resets the
 * screen to a not-playing look. POSITION_CHANGED moves the seek bar and stores the position,
 * TRACK_CHANGED loads a different track, and ERROR shows an error status while the service is
 * bound.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4253_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4253_Episode episode;

    public Podcast4253_Episode$AudioServiceReceiver(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
            //process audio state change notification
            String stateName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0); 
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
            // Example: if the screen shows track 3 while the playlist's current index is 5, this
            // check fails and the else branch resets progress and shows the play button.
            if(playerType == 2 && episode.playlist != null &&
                    currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex &&
                    currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                // valueOf throws on a null or unknown state name, so the service must send a
                // PlaybackState constant name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                episode.updatePlayPauseButtons(state == PlaybackState.Playing);
                if(state == PlaybackState.Playing) {
                    episode.updateSeekBar();
                    episode.startProgressUpdates();
                    // resolveStatus keeps a stored cache state such as DOWNLOADED in place of
                    // PLAYING; PLAYING is used only when the cache reports NONE or is unbound.
                    CacheState status = episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING);
                    episode.showStatus(status);
                } else if(state == PlaybackState.Paused) {
                    episode.stopProgressUpdates();
                    episode.showStatus(CacheState.PAUSED);
                } else if(state == PlaybackState.Stopped) {
                    episode.resetProgress();
                    episode.startProgressUpdates();
                    CacheState status = episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED);
                    episode.showStatus(status);
                } else if(state == PlaybackState.Preparing) {
                    episode.startProgressUpdates();
                    if(episode.playlist != null) {
                        AudioItem currentItem2 = episode.playlist.getItem(episode.trackIndex);
                        if(currentItem2 != null && currentItem2.isDownloadable()) {
                            if(episode.cacheService == null || !episode.cacheService.isCached(currentItem2.getUri()))
                                episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
                if(PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
                    // The goto menu item is re-evaluated after the status update, since a playing
                    // state can change whether the playlist's current track differs from the one
                    // shown.
                    episode.updateGotoItem();
                }
            } else {
                // Broadcasts for another player type or track end up here, so this screen never
                // shows another track's progress.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startProgressUpdates();
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
            // update the playback position
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            // isCurrentFile rejects null and empty names, so a POSITION_CHANGED without a FILE
            // extra is dropped.
            if(episode.isCurrentFile(fileName)) {
                int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                if(episode.getSeekBar() != null) {
                    // The position is in milliseconds, matching the seek bar max that loadTrack
                    // sets to duration times 1000; a missing extra gives 0.
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if(episode.cacheService != null) {
                    // Storing the position per file lets updateProgress restore it the next time
                    // this track is loaded.
                    episode.cacheService.setPosition(fileName, position);
                }
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // now-playing text changes are ignored here
        } else if("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
            // A TRACK_CHANGED for the index already shown skips the reload and keeps the views as
            // they are.
            if(newTrackIndex != episode.trackIndex) {
                episode.loadTrack(newTrackIndex);
            }
        } else if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
            // The error label is shown only while the audio service is bound; otherwise the
            // broadcast is ignored.
            if(episode.audioService != null)
                episode.showStatus(CacheState.ERROR);
        }
    }
}
