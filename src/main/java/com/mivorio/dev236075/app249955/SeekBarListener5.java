/*
 * Handles user drags on the episode seek bar. It seeks the service only when the service is on
 * this screen's playlist and track, but always updates the time label and stores the position in
 * the cache for the current file. Touch start and stop are ignored.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {

    final Podcast4362_Episode episode;

    SeekBarListener5(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean seek = false;
        // fromUser filters out the setProgress calls made by the progress updater, so its ticks do
        // not feed back into seeks. With no audio service, even the label and cache position stay
        // unchanged.
        if (fromUser && this.episode.audioService != null) {
            boolean samePlaylist;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                samePlaylist = false;
            } else {
                samePlaylist = true;
            }
            if (samePlaylist && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                seek = true;
            }
            if (seek) {
                this.episode.audioService.seekTo(progress);
            }
            // The label and stored position update even when the service plays another track, so
            // the dragged position is kept for this file.
            this.episode.setTimeCurrent(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setPosition(this.episode.getCurrentFileUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
