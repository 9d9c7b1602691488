/*
 * Periodic task that moves the list screen's seek bar and current-time label to the audio
 * service's position. It reposts itself one second later while the service is playing, and does
 * nothing without a service or a seek bar.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater9 implements Runnable {

    final Podcast4362 podcast;

    ProgressUpdater9(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // Only -1 is shown as 0:00; every other value, including other negatives, is
                // formatted by formatMillis.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000L);
                }
            } else {
            }
        }
    }
}
