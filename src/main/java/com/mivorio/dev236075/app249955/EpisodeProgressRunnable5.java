/*
 * Seek-bar updater for the episode screen. While the player is playing or paused, it copies the
 * player's position to the seek bar and time label, but only when the player is on this screen's
 * track. It reposts positionUpdater every second while playback continues.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable5 implements Runnable {
    final Podcast4259_Episode episode;

    EpisodeProgressRunnable5(Podcast4259_Episode episode2) {
        this.episode = episode2;
    }

    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // Only the same playlist at currentTrackIndex moves the bar, so playback of another
            // episode does not overwrite this screen.
            boolean isCurrentTrack = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
            if (isCurrentTrack) {
                int position = this.episode.audioService.getPosition();
                // Zero or negative positions show as progress 0 and "0:00".
                if (position <= 0) {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                } else {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
            }
            if (this.episode.audioService.isPlaying()) {
                // When playback is paused, no repost happens, so the bar stays still until the
                // updater is posted again.
                this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000);
            }
        }
    }
}
