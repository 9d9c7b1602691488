/*
 * Seek bar listener that acts only on user drags. It seeks the audio service when the service is
 * on this screen's track, updates the time text, and stores the position in the cache service.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4248_Episode episode;

    EpisodeSeekBarListener5(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Starts true and is cleared when the service's playlist or track index differs from this
        // screen's.
        boolean sameTrack = true;
        if (fromUser && episode.audioService != null) {
            boolean mediaLoaded = (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
            if (!mediaLoaded || episode.audioService.getTrackIndex() != episode.currentTrack) {
                sameTrack = false;
            }
            if (sameTrack) {
                episode.audioService.seekTo(progress);
            }
            // The time text and the stored position update even when the service is on another
            // track, so the drag is kept for this track's file without moving other playback.
            String formatted = TimeFormatter.formatMillis(progress);
            episode.setCurrentTime(formatted);
            if (episode.audioCacheService != null) {
                String fileUrl = episode.getCurrentFileUrl();
                episode.audioCacheService.setPosition(fileUrl, progress);
            }
        }
    }
}
