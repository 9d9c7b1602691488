/*
 * Connects the seek bar of a Podcast4253 episode screen to the audio service. A drag seeks
 * playback only when the service holds this screen's track, and the dragged position always goes
 * to the label and, when present, the cache service.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

/**
 * Seeks only when the service is on this screen's track. The label and the stored position follow
 * every drag.
 */
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4253_Episode episode;

    SeekBarListener2(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates made by code are ignored, so the position updater never triggers a seek.
        if (fromUser && episode.audioService != null) {
            // isSamePlaylist and the index check together pin the seek to this exact track. A
            // different playlist or index leaves playback untouched.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.trackIndex) {
                episode.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek happens, so it shows the stored
            // position of a track that is not playing.
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // The position is keyed by the screen's current file, and this step is skipped when
            // the cache service is null.
            if (episode.cacheService != null) {
                episode.cacheService.setPosition(episode.getCurrentFile(), progress);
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
