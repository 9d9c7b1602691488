/*
 * Copies the audio service's position into the episode screen's seek bar and time label, and
 * reposts itself every second while the service plays.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable6 implements Runnable {
    final Podcast4364_Episode episode;
    
    EpisodeProgressRunnable6(Podcast4364_Episode outer) {
        episode = outer;
    }
    
    @Override
    public void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            // Only a playing or paused service has a position worth showing.
            boolean active = episode.audioService.isPlaying() || episode.audioService.isPaused();
            if (active) {
                boolean same = false;
                if (episode.playlist != null) {
                    same = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                }
                // The bar is touched only when the service is on this screen's playlist and track
                // index; otherwise this screen shows another episode.
                if (same && episode.audioService.getTrackIndex() == episode.trackIndex) {
                    int pos = episode.audioService.getPosition();
                    // A position of zero or less shows as 0 and "0:00".
                    if (pos > 0) {
                        episode.seekBar.setProgress(pos);
                        episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }
                // Reposting depends only on playing, even for another track; once paused the loop
                // stops and must be started again.
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }
}
