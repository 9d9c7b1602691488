package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

/**
 * Seeks only when the service holds this screen's playlist and its current index is this episode's
 * track. Otherwise only the label and the stored position change.
 */
final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast4244_Episode episode;

    EpisodeSeekBarListener(Podcast4244_Episode ep) {
        episode = ep;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates made by code (fromUser false) are ignored, so the progress runnable's
        // setProgress never triggers a seek.
        if (fromUser) {
            if (episode.audioService != null) {
                boolean _playlistLoaded = false;

                if (episode.playlist != null) {
                    if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                        _playlistLoaded = true;
                    }
                }

                boolean _correctTrack = false;

                if (_playlistLoaded == true) {
                    if (episode.audioService.getTrackIndex() == episode.trackIndex) {
                        _correctTrack = true;
                    }
                }

                if (_correctTrack == true) {
                    // Do the actual seek
                    episode.audioService.seekTo(progress);
                }

                // ... and always update the current position text
                episode.setCurrentTime(TimeFormatter.formatMillis(progress));

                // The dragged position is stored through setPosition under the current URI, even when
                // no seek happened. Nothing runs at all without an audio service.
                if (episode.cacheService != null) {
                    episode.cacheService.setPosition(episode.getCurrentUri(), progress);
                }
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
