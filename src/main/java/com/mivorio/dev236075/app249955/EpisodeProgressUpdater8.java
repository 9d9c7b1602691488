/*
 * Updates an episode's seek bar and current-time label from the audio service and reposts itself
 * once a second while audio plays. It runs only when the seek bar exists and the service is
 * playing or paused.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater8 implements Runnable {
    final Podcast4363_Episode episode;

    EpisodeProgressUpdater8(Podcast4363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean isCurrentlyOpen;
            boolean isInPlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            if (isInPlaylist && episode.audioService.getTrackIndex() == episode.currentTrack) {
                isCurrentlyOpen = true;
            } else {
                isCurrentlyOpen = false;
            }
            // The position is shown only when the service holds this playlist at this episode's
            // track; otherwise the bar is not changed, but the loop still continues while playing.
            if (isCurrentlyOpen) {
                int elapsed = episode.audioService.getPosition();
                if (elapsed > 0) {
                    episode.seekBar.setProgress(elapsed);
                    episode.setCurrentTime(TimeFormatter.formatMillis(elapsed));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                // Paused playback gets one update and is not reposted.
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}
