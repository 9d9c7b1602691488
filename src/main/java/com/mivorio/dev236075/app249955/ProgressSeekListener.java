/*
 * Handles user drags of the episode seek bar. It seeks the playback service only when the service
 * holds this episode's playlist at the same track, but it still updates the time text and the
 * cache position for the current URI.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    ProgressSeekListener(Podcast4370_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Calls made through setProgress arrive with fromUser false and are ignored, and drags
        // with no playback service bound are ignored too.
        if (fromUser && episode.audioService != null) {

            boolean isSelected = false;

            // Check if our playlist is loaded in the service and it is on the current track
            if (episode.playlist != null) {
                if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                    if (episode.audioService.getTrackIndex() == episode.currentTrack) {
                        isSelected = true;
                    }
                }
            }

            if (isSelected) {
                episode.audioService.seekTo(progress);
            }

            episode.setCurrentTime(TimeFormatter.formatMillis(progress));

            // Update the progress
            if (episode.audioCache != null) {
                // The position is stored even when no seek happened, so a drag is recorded for
                // tracks the service is not playing.
                episode.audioCache.setPosition(episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Podcast4370_Episode episode;
}
