/*
 * Periodic task that moves the episode seek bar and elapsed-time label to the service's playback
 * position. It updates the display only when the service is on this screen's playlist and track.
 * It reposts itself every second through the seek bar while playback continues, and the chain ends
 * once playback is paused or stopped.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater7 implements Runnable {

    final Podcast4362_Episode episode;

    EpisodeProgressUpdater7(Podcast4362_Episode podcast4362_Episode) {
        this.episode = podcast4362_Episode;
    }

    @Override
    public final void run() {
        // A paused service still gets one display update here but no repost.
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean isCurrent;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                isCurrent = false;
            } else {
                isCurrent = true;
            }
            if (isCurrent && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                isCurrent = true;
            } else {
                isCurrent = false;
            }
            if (isCurrent) {
                int position = this.episode.audioService.getPosition();
                // A position of zero or below shows 0:00, so only positive values reach
                // formatMillis.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setTimeCurrent(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setTimeCurrent("0:00");
                }
            }
            // The repost happens even when this screen is not on the playing track, so the ticks
            // keep running while the service plays something else.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
            }
        }
    }
}
