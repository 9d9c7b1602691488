/*
 * Updates the episode seek bar and time text while the audio service plays or is paused, but only
 * when it holds the same playlist and is on this episode's track. While playing, it posts
 * episode.positionUpdater again after 1000 ms, so updates stop once playback pauses or stops.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable implements Runnable {
    final Podcast4244_Episode episode;

    EpisodeProgressRunnable(Podcast4244_Episode ep) {
        episode = ep;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null) {
            if (episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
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

                // On any other track the bar and text are left untouched, though the repost below
                // still happens.
                if (_correctTrack == true) {
                    int currentPosition = episode.audioService.getPosition();
                    // A position that isn't positive is shown as zero
                    if (currentPosition > 0) {
                        episode.seekBar.setProgress(currentPosition);
                        episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }

                // A paused service gets this one update and no further posts.
                if (episode.audioService.isPlaying() == true) {
                    episode.seekBar.postDelayed(episode.positionUpdater, 1000);
                }
            }
        }
    }
}
