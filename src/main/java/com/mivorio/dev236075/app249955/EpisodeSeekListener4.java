/*
 * Applies the user's seek bar drags on the episode screen to playback, the time label and the
 * cached position.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekListener4 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Podcast4367_Episode episode;

    EpisodeSeekListener4(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so the periodic
        // progress refresh does not seek the player.
        if (!fromUser || episode.audioService == null) {
            return;
        }

        boolean holdingPlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
        boolean currentTrack = holdingPlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex;

        // The player is seeked only when it is on this playlist and this track; otherwise only the
        // label and the cached position change.
        if (currentTrack) {
            episode.audioService.seekTo(progress);
        }

        episode.setCurrentTime(TimeFormatter.formatMillis(progress));
        if (episode.audioCacheService != null) episode.audioCacheService.setPosition(episode.getCurrentUri(), progress);
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
