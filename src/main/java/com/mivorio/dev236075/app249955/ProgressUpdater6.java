/*
 * Seek-bar updater for the podcast list screen: it copies the player's position to the seek bar
 * and time label, then reposts updateRunnable after one second while the player is playing.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater6 implements Runnable {
    final Podcast4259 podcast;

    ProgressUpdater6(Podcast4259 podcast2) {
        this.podcast = podcast2;
    }

    public final void run() {
        // With no player, it returns without rescheduling, which ends the loop.
        if (this.podcast.audioService == null) {
            return;
        }
        if (this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            // A position of -1 still goes to the bar but shows "0:00"; every other value,
            // including 0, is formatted by formatMillis.
            if (position != -1) {
                this.podcast.seekBar.setProgress(position);
                this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
                this.podcast.seekBar.setProgress(position);
                this.podcast.setCurrentTime("0:00");
            }
            if (this.podcast.audioService.isPlaying()) {
                this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
            }
        }
    }
}
