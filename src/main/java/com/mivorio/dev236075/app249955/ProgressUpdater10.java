/*
 * Updates the Podcast4363 seek bar and current-time label from the audio service's position, and
 * reposts refreshRunnable every second while playing. Nothing happens without the service or the
 * seek bar.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater10 implements Runnable {
    final Podcast4363 podcast;

    ProgressUpdater10(Podcast4363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int elapsed = podcast.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (elapsed != -1) {
                    podcast.seekBar.setProgress(elapsed);
                    Podcast4363.setTimeCurrentText(this.podcast, Podcast4363.formatTime(elapsed));
                } else {
                    podcast.seekBar.setProgress(elapsed);
                    Podcast4363.setTimeCurrentText(this.podcast, "0:00");
                }

                // Keep refreshing every second while playing
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
                }
            }
        }
    }
}
