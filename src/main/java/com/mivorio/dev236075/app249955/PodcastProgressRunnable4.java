/*
 * Copies the audio service's position into the podcast screen's seek bar and time label, and
 * reposts itself every second while the service plays.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressRunnable4 implements Runnable {
    final Podcast4364 podcast;
    
    PodcastProgressRunnable4(Podcast4364 outer) {
        podcast = outer;
    }
    
    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int pos = podcast.audioService.getPosition();
                // A position of -1 still goes to setProgress unchanged, but the label reads
                // "0:00".
                if (pos != -1) {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime("0:00");
                }
                // Paused or stopped ends the loop; it must be posted again to resume.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.progressRunnable, 1000);
                }
            }
        }
    }
}
