/*
 * Turns audio service broadcasts into updates of the episode screen: play and pause buttons, seek
 * bar, time labels, status text and which track is shown. A state change is applied only when it
 * comes from player type 2 and concerns the track on screen; any other state change resets the
 * progress display to a not-playing look. Position changes are copied to the seek bar and saved in
 * the cache service, and a track change loads the new track into the episode.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4254_Episode$AudioServiceReceiver extends BroadcastReceiver
{

    final Podcast4254_Episode episode;

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
        {
            String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerId = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
            // All conditions must hold: player type 2, a playlist, an item in the broadcast, the
            // playlist's current index equal to the track on screen, and that item matching the
            // broadcast's item.
            if(playerId == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.currentTrack && item.isSameItem(episode.playlist.getCurrentItem()))
            {
                // A STATE string that is not a PlaybackState constant name makes valueOf throw
                // inside onReceive.
                PlaybackState ps = PlaybackState.valueOf(state);
                episode.updatePlayPauseButtons(ps == PlaybackState.Playing);
                if(ps == PlaybackState.Playing)
                {
                    episode.syncProgress();
                    episode.startProgressTicker();
                    // The cache's own status takes priority over PLAYING when it has one; for
                    // example, a cached file keeps showing DOWNLOADED.
                    episode.updateStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING));
                } else
                if(ps == PlaybackState.Paused)
                {
                    episode.stopProgressTicker();
                    episode.updateStatusText(CacheState.PAUSED);
                } else
                if(ps == PlaybackState.Stopped)
                {
                    episode.resetProgress();
                    episode.startProgressTicker();
                    episode.updateStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED));
                } else
                if(ps == PlaybackState.Preparing)
                {
                    episode.startProgressTicker();
                    if(episode.playlist != null)
                    {
                        AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
                        // Buffering is shown only for downloadable tracks that are not cached yet,
                        // that is, tracks being streamed. Local and cached files keep their
                        // current text.
                        if(currentItem != null && currentItem.isDownloadable() && (episode.cacheService == null || !episode.cacheService.isCached(currentItem.getUri())))
                            episode.setStatusText(episode.getString(R.string.buffering));
                    }
                }
                // The state is parsed again here, and the goto-current-track menu item is
                // re-evaluated only while playing.
                if(PlaybackState.valueOf(state) == PlaybackState.Playing)
                    episode.updateGotoItem();
            } else
            {
                // The state belongs to another player, track or playlist, so the screen shows this
                // track as reset and not playing.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startProgressTicker();
            }
        } else
        if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
        {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without a FILE extra is
            // ignored.
            if(episode.isCurrentFile(file))
            {
                int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                if(episode.getSeekBar() != null)
                {
                    // The position goes straight into the seek bar, whose maximum syncProgress
                    // sets from the service's duration.
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
                if(episode.cacheService != null)
                    episode.cacheService.setPosition(file, seekPosition);
            }
        } else
        if(!"com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) && "com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action))
        {
            int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
            // A missing TRACK_INDEX defaults to -1. Because -1 differs from any loaded track,
            // loadTrack(-1) is called, and it returns early if the playlist is null or has no item
            // at that index.
            if(trackIndex != episode.currentTrack)
            {
                episode.loadTrack(trackIndex);
            }
        } else
        if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action) && episode.audioService != null)
        {
            episode.updateStatusText(CacheState.ERROR);
        }
    }

    /**
     * The episode creates one receiver per onStart and unregisters it in onStop.
     */
    public Podcast4254_Episode$AudioServiceReceiver(Podcast4254_Episode episode)
    {
        this.episode = episode;
    }
}
