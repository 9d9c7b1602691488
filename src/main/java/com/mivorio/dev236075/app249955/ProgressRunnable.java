/*
 * Updates the podcast seek bar and time text from the playback position, then posts
 * refreshRunnable again 1000 ms later while the service is playing.
 */
package com.mivorio.dev236075.app249955;

final class ProgressRunnable implements Runnable {
    ProgressRunnable(Podcast4371 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // With no service or no seek bar nothing is updated and nothing is posted.
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                // Read progress & update seekbar.
                final int progress = podcast.audioService.getPosition();
                // A position of -1 means no progress: the bar still gets -1 and the text reads
                // 0:00.
                if (progress != -1) {                    
                    podcast.seekBar.setProgress(progress);
                    podcast.setCurrentTime(TimeFormatter.formatMillis(progress));
                } else {
                    // No progress. Clear progress
                    podcast.seekBar.setProgress(progress);
                    podcast.setCurrentTime("0:00");
                }

                // Post timer if playing
                if (podcast.audioService.isPlaying()) {
                    // Once playback stops nothing is posted, so these updates stop until something
                    // posts the runnable again.
                    podcast.seekBar.postDelayed(podcast.refreshRunnable,
                            1000L);
                }
            } else {
            }
        }
    }

    final Podcast4371 podcast;
}
