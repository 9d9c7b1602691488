/*
 * Applies the user's drags on an episode's seek bar while the audio service is bound. The new
 * position updates the time label and is saved to the cache service for the episode's path. It is
 * sent to the player only when this episode is the loaded track.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4363_Episode episode;

    EpisodeSeekListener2(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Checking fromUser stops the setProgress calls made by the progress updater from seeking
        // the player again.
        if (fromUser && episode.audioService != null) {
            boolean isInPlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean isCurrentlyOpen = isInPlaylist && episode.audioService.getTrackIndex() == episode.currentTrack;
            // Only seek the player when this episode is the one loaded in the service
            if (isCurrentlyOpen) {
                episode.audioService.seekTo(progress);
            }

            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                episode.cacheService.setPosition(episode.currentPath(), progress);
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
