/*
 * Polls Podcast4253's AudioService every second while it plays, copying the playback position into
 * progressBar and the current-time label. It reposts refreshRunnable through the progress bar's
 * handler.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressRunnable2 implements Runnable {
    private final Podcast4253 podcast;

    PodcastProgressRunnable2(Podcast4253 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.progressBar != null) {
                int currentTime = podcast.audioService.getPosition();
                // A position of -1 shows 0:00 in the label; any other value is formatted as
                // milliseconds.
                if (currentTime != -1) {
                    podcast.progressBar.setProgress(currentTime);
                    podcast.setCurrentTime(TimeFormatter.formatMillis(currentTime));
                } else {
                    podcast.progressBar.setProgress(currentTime);
                    podcast.setCurrentTime("0:00");
                }

                // The loop ends when the service is not playing and resumes only if
                // refreshRunnable is posted again.
                if (podcast.audioService.isPlaying()) {
                    podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000);
                }
            }
        }
    }
}
