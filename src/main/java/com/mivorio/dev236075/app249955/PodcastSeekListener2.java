/*
 * Handles user drags on the Podcast4369_Episode seek bar. It seeks the audio service only when the
 * service is on the screen's playlist and currentTrack. The time label and the audioCache position
 * for the current URI still follow the drag.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class PodcastSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4369_Episode episode;

    PodcastSeekListener2(Podcast4369_Episode episode) {
        this.episode = episode;
    }

    public void onProgressChanged(SeekBar seekBarArg, int progress, boolean fromUser) {
        // Programmatic changes are ignored, and nothing at all is saved while the audio service is
        // unbound.
        if(fromUser && this.episode.audioService != null) {
            boolean sameList = false;
            if(this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                sameList = true;
            }

            boolean sameTrack = false;
            if(sameList && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
                sameTrack = true;
            }

            // Seeking is limited to the matching track so a drag never moves other audio.
            if(sameTrack) {
                this.episode.audioService.seekTo(progress);
            }

            String timeStr = TimeFormatter.formatMillis(progress);
            this.episode.setCurrentTime(timeStr);
            if(this.episode.audioCache != null) {
                this.episode.audioCache.setPosition(this.episode.getCurrentUri(), progress);
            }
        }

    }

    public void onStartTrackingTouch(SeekBar seekBarArg) {
    }

    public void onStopTrackingTouch(SeekBar seekBarArg) {
    }
}
