/*
 * Turns audio-service broadcasts into updates on the episode screen. STATE_CHANGED drives the play
 * and pause buttons, the status text and the time blink. POSITION_CHANGED moves the seek bar and
 * records the position in the cache service, and TRACK_CHANGED switches the shown track. A state
 * change counts for this screen only when it comes from player type 2 about the shown track; any
 * other state change resets the screen to its idle look.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4371_Episode$AudioServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
        {
            String playbackState = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
            // Every condition must hold: player type 2 (the value this screen puts in its own PLAY
            // intents), a loaded playlist, a CURRENT_ITEM extra, the playlist's current index
            // equal to the shown trackIndex, and that item matching the playlist's current one.
            // For example, a state change while the playlist is on index 3 and index 1 is shown
            // falls to the reset branch.
            if(playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem()))
            {
                // valueOf needs the STATE extra to be an exact PlaybackState name. The name is
                // converted a second time for the Playing test.
                Podcast4371_Episode.setPlaybackState(episode, PlaybackState.valueOf(playbackState));
                if(PlaybackState.valueOf(playbackState) == PlaybackState.Playing)
                {
                    episode.updateGotoItem();
                }
            } else
            {
                // Zeroes the seek bar and time, shows the play button and stops the blink, so
                // another track's state never shows on this screen.
                episode.resetProgress();
                Podcast4371_Episode.showPlayButtonFor(episode);
                episode.stopTimeBlink();
            }
        } else
        if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            // isCurrentUrl rejects null and empty names, so a POSITION_CHANGED broadcast without a
            // FILE extra is ignored.
            if(episode.isCurrentUrl(filename))
            {
                int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                if(episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
                if(episode.cacheService != null)
                {
                    // Storing the position in the cache lets updateCacheProgress and updateSeekBar
                    // restore it later for this URL.
                    episode.cacheService.setPosition(filename, seekPosition);
                }
            }
        } else
        if(!"com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            if("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action))
            {
                int trackNumber = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
                // A missing extra gives -1. The track is redrawn only when the index differs from
                // the one already shown.
                if(trackNumber != episode.trackIndex)
                {
                    Podcast4371_Episode.showTrackFor(episode, trackNumber);
                }
            } else
            if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action) && episode.audioService != null)
            {
                Podcast4371_Episode.showStatusFor(episode, CacheState.ERROR);
            }
        }
    }

    final Podcast4371_Episode episode;

    public Podcast4371_Episode$AudioServiceReceiver(Podcast4371_Episode episode)
    {
        super();
        this.episode = episode;
    }
}
