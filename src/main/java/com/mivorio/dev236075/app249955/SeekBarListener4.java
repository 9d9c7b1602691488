/*
 * Handles drags on the episode screen's seek bar. A user change seeks the player when it is on
 * this track, updates the time label and stores the position in the cache for the current URI.
 * Touch start and stop do nothing.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4259_Episode episode;

    SeekBarListener4(Podcast4259_Episode episode2) {
        this.episode = episode2;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code, as in EpisodeProgressRunnable5, arrive with fromUser
        // false and are ignored, so they do not trigger a seek. With no player bound, a drag
        // changes nothing, not even the saved cache position.
        if (fromUser && this.episode.audioService != null) {
            // The service seeks only when it holds this playlist on this episode's track. The time
            // label and audioCache.setPosition update either way.
            boolean onCurrentTrack = (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) ? false : this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
            if (onCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setPosition(this.episode.getCurrentUri(), progress);
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
