/*
 * Self-reposting tick that copies the audio service's position onto the episode seek bar and time
 * text once a second while playing.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable3 implements Runnable {
    final Podcast4248_Episode episode;

    EpisodeProgressRunnable3(Podcast4248_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Positions are shown only for this screen's track in this playlist; another track's
            // position is skipped.
            boolean sameTrack = (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) && episode.audioService.getTrackIndex() == episode.currentTrack;
            if (sameTrack) {
                int position = episode.audioService.getPosition();
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    String timeStr = TimeFormatter.formatMillis(position);
                    episode.setCurrentTime(timeStr);
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                // Reposting only while playing ends the loop on pause, after the paused position
                // has already been written above.
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }
}
