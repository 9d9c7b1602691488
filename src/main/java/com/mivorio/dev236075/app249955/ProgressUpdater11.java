/*
 * Refreshes the episode screen's seek bar and time label from the audio service, and reposts
 * itself every second while playback runs.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater11 implements Runnable {

    final Podcast4367_Episode episode;

    ProgressUpdater11(Podcast4367_Episode singleEpisode) {
        episode = singleEpisode;
    }

    public final void run() {
        if (episode.seekBar == null || episode.audioService == null) return;

        // A stopped service leaves the bar untouched and ends the refresh cycle.
        if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
            boolean holdingPlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean currentTrack = holdingPlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex;

            if (currentTrack) {
                int audioPosition = episode.audioService.getPosition();

                // Zero or negative positions are shown as 0 and 0:00.
                if (audioPosition > 0) {
                    episode.seekBar.setProgress(audioPosition);
                    episode.setCurrentTime(TimeFormatter.formatMillis(audioPosition));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }

            // Only a playing service reposts, so while paused the bar refreshes once and the cycle
            // stops.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}
