/*
 * Copies the audio service's position to the episode seek bar and time label while the service
 * plays or pauses. It reposts itself through positionUpdater every second while playback
 * continues.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable8 implements Runnable {
    final Podcast4368_Episode episode;

    EpisodeProgressRunnable8(Podcast4368_Episode episode) {
        this.episode = episode;
    }

    public void run() {
        if(this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean sameList = false;
            if(this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                sameList = true;
            }

            boolean sameTrack = false;
            // The bar only moves when the service is on this screen's playlist and track;
            // otherwise it would show another track's position.
            if(sameList && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                sameTrack = true;
            }

            if(sameTrack) {
                int pos = this.episode.audioService.getPosition();
                // A zero or negative position resets the bar to 0 and the label to 0:00.
                if(pos > 0) {
                    this.episode.seekBar.setProgress(pos);
                    String timeStr = TimeFormatter.formatMillis(pos);
                    this.episode.setCurrentTimeText(timeStr);
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }

            // Only active playback keeps the one-second loop going; a paused service gets a single
            // update per run.
            if(this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000L);
            }
        }

    }
}
