/*
 * Sets the podcast seek bar and time text from the audio service position and, while playing,
 * posts progressUpdater again after one second. It returns early if the service or seek bar is
 * missing.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdateRunnable2 implements Runnable {
    final Podcast4244 podcast;

    ProgressUpdateRunnable2(Podcast4244 activity) {
        podcast = activity;
    }

    @Override
    public final void run() {
        if (podcast.audioService == null) {
            return;
        }

        if (podcast.seekBar == null) {
            return;
        }

        int currentPosition = podcast.audioService.getPosition();
        // Position -1 means the current position isn't available
        if (currentPosition == -1) {
            podcast.seekBar.setProgress(currentPosition);
            podcast.setCurrentTime("0:00");
        } else {
            podcast.seekBar.setProgress(currentPosition);
            podcast.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
        }

        // Checked after the update, so a stopped service still gets one final update.
        if (podcast.audioService.isPlaying()) {
            podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
        }
    }
}
