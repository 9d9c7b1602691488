/*
 * Turns user drags of the episode seek bar into seeks. The audio service seeks only if it holds
 * this screen's playlist and track, while the time label and the cached position for the current
 * URI update either way.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    private final Podcast4250_Episode episode;

    EpisodeSeekBarListener6(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code arrives with fromUser false and is ignored, so the progress poller
        // never triggers a seek; progress is in milliseconds, as passed to formatMillis and
        // seekTo.
        if (fromUser && episode.audioService != null) {
            boolean match = (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack);
            if (match) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.audioCache != null) {
                episode.audioCache.setPosition(episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
