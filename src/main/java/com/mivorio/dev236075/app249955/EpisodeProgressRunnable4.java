/*
 * Polls the AudioService once a second while it plays, copying the playback position into the
 * episode seek bar and the current-time label. It reposts itself through the seek bar's handler.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable4 implements Runnable {
    private final Podcast4250_Episode episode;

    EpisodeProgressRunnable4(Podcast4250_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.seekBar != null && episode.audioService != null
            && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // The display updates only when the service holds this screen's playlist at
            // currentTrack, so another track's position is never shown here.
            boolean match = (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                && episode.audioService.getTrackIndex() == episode.currentTrack);
            if (match) {
                int position = episode.audioService.getPosition();
                // Positions of 0 or below display as 0:00 with the bar at 0.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }

            // When the service is paused, one update is made and the loop ends until
            // progressRunnable is posted again.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }
    }
}
