/*
 * Once-a-second tick that copies the audio service's position into the Podcast4249 seek bar and
 * time text, reposting itself only while playing.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressRunnable implements Runnable {
    final Podcast4249 podcast;

    PodcastProgressRunnable(Podcast4249 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // A position of -1 shows as 0:00, while the bar still receives the raw value.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    String timeText = TimeFormatter.formatMillis(position);
                    podcast.setCurrentTime(timeText);
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTime("0:00");
                }
                // When the service is not playing, no repost is made and the updates stop.
                boolean playing = podcast.audioService.isPlaying();
                if (playing) {
                    podcast.seekBar.postDelayed(podcast.positionUpdater, 1000L);
                }
            }
        }
    }
}
