/*
 * Reacts only to changes made by the user; the service is seeked only when it is on this screen's
 * playlist and track, while the time label and the cached position for the current URI are updated
 * in every case.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

// Seeks the playing track and updates the position label when the user drags the bar
final class EpisodeSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4364_Episode episode;
    
    EpisodeSeekListener3(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean same = false;
            if (episode.playlist != null) {
                same = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            }
            // Example: service on track 1, screen on track 4, so there is no seek, yet the dragged
            // time is still stored for track 4.
            if (same && episode.audioService.getTrackIndex() == episode.trackIndex) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setPosition(episode.getCurrentUri(), progress);
            }
        }
    }
    
    /**
     * Touch start and stop need no action; all work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
