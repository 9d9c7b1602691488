/*
 * Copies the audio service's position to the podcast seek bar and time label, and reposts itself
 * as scrollTask every second while playing. With no service or no seek bar it does nothing and
 * stops.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressRunnable6 implements Runnable {
    final Podcast4369 podcast;

    PodcastProgressRunnable6(Podcast4369 podcast) {
        this.podcast = podcast;
    }

    public void run() {
        if(this.podcast.audioService != null) {
            if(this.podcast.seekBar != null) {
                int current = this.podcast.audioService.getPosition();
                // A position of -1 gives the label 0:00 instead of a formatted time; the bar
                // receives the value in both branches.
                if(current != -1) {
                    this.podcast.seekBar.setProgress(current);
                    String timeText = TimeFormatter.formatMillis(current);
                    Podcast4369.setCurrentTimeText(this.podcast, timeText);
                } else {
                    this.podcast.seekBar.setProgress(current);
                    Podcast4369.setCurrentTimeText(this.podcast, "0:00");
                }

                if(this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.scrollTask, 1000L);
                }
            }
        }

    }
}
