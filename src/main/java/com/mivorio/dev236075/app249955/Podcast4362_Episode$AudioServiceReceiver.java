/*
 * Receives broadcasts from the audio service and keeps the episode screen's play and pause
 * buttons, seek bar, time label, status label and go-to menu item in step with playback. A state
 * change is applied only when it concerns the track the screen shows; otherwise the progress is
 * reset and the play button is shown. Position changes are also written into the audio cache, so
 * the position can be restored when the track is shown again. A track change makes the episode
 * display the new track.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4362_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast4362_Episode episode;

    public Podcast4362_Episode$AudioServiceReceiver(Podcast4362_Episode newEpisode) {
        this.episode = newEpisode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called when broadcasting intents are received from the audio service
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
            String currentState = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
            // Any one of these conditions resets the UI: another player type, no playlist, no
            // item, or a current playlist entry other than the shown track. For example, showing
            // track 3 while the service plays track 5 gives getCurrentIndex() 5, which is not 3,
            // so the UI resets.
            boolean shouldResetUI = (playerType != Podcast4362_Episode.PlayerType.Buffered ||
                    episode.playlist == null ||
                    currentItem == null ||
                    episode.playlist.getCurrentIndex() != episode.trackIndex ||
                    !currentItem.isSameItem(episode.playlist.getCurrentItem()));
            if (!shouldResetUI) {
                // valueOf needs the STATE extra to be an exact PlaybackState name; a null or
                // unknown name throws.
                PlaybackState state = PlaybackState.valueOf(currentState);
                boolean playing = state == PlaybackState.Playing;
                episode.updatePlayPauseButtons(playing);
                if (state == PlaybackState.Playing) {
                    // Playing
                    episode.refreshSeekBar();
                    episode.startTicker();
                    // A cache status such as DOWNLOADED wins over the PLAYING default. The default
                    // is used only when the cache reports NONE or is not bound.
                    episode.setStatusText(episode.statusOrDefault(episode.getCurrentFileUri(), CacheState.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    // Paused
                    episode.stopTicker();
                    episode.setStatusText(CacheState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    // Stopped
                    episode.resetProgress();
                    episode.startTicker();
                    episode.setStatusText(episode.statusOrDefault(episode.getCurrentFileUri(), CacheState.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    // Initializing
                    episode.startTicker();
                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.trackIndex);
                        // The buffering message appears only for downloadable items that are not
                        // in the cache, which are played straight from the network.
                        if (item != null && item.isDownloadable() && (episode.audioCache == null || !episode.audioCache.isCached(item.getUri()))) {
                            // Preparing, but on-demand and not to cache, then displays buffering
                            episode.setStatusMessage(episode.getString(R.string.buffering));
                        }
                    }
                }
                // Only a Playing state can make the go-to item visible, so the item is refreshed
                // only then.
                if (PlaybackState.valueOf(currentState) == PlaybackState.Playing) {
                    episode.updateGoToItem();
                }
            } else {
                // State change is not for this track, so reset the UI
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startTicker();
            }
        } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without a FILE extra is
            // ignored.
            if (episode.isCurrentFile(file)) {
                // Positions are in milliseconds, the same unit as the seek bar's maximum, which
                // showTrack sets as the duration in seconds times 1000.
                int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setTimeCurrent(TimeFormatter.formatMillis(position));
                }
                // Storing each position lets restoreProgress and refreshSeekBar put the seek bar
                // back when this track is shown again.
                if (episode.audioCache != null) {
                    // Update the stored playback position
                    episode.audioCache.setPosition(file, position);
                }
            }
        } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now-playing text is not displayed
        } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
            // The extra defaults to -1 when missing. showTrack runs only when the index differs
            // from the shown track, so repeated broadcasts do not redraw the screen.
            if (newTrackIndex != episode.trackIndex)
                episode.showTrack(newTrackIndex);
        } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
            // An error is shown only while the activity holds the bound service.
            if (episode.audioService != null) {
                episode.setStatusText(CacheState.ERROR);
            }
        }
    }
}
