/*
 * Applies seek-bar drags by the user: it seeks the audio service when the service is on this
 * track, updates the time label, and stores the position in the cache.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4247_Episode episode;

    EpisodeSeekBarListener4(Podcast4247_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, so progress
        // ticks never trigger seeks. With no audio service, even the cache position is not saved.
        if (fromUser && episode.audioService != null) {
            boolean inPlaylist = episode.playlist != null
                    && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean currentTrack = inPlaylist
                    && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
            if (currentTrack) {
                episode.audioService.seekTo(progress);
            }
            // The label follows the drag even when another track is playing.
            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));

            if (episode.cacheService != null) {
                // The position is stored under the current URL, which the cache connection later
                // uses to restore the seek position.
                episode.cacheService.setPosition(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
