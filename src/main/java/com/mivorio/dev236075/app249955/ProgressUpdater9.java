package com.mivorio.dev236075.app249955;

final class ProgressUpdater9 implements Runnable {

    final Podcast4362 podcast;

    ProgressUpdater9(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.progressBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted.
                if (position != -1) {
                    this.podcast.progressBar.setProgress(position);
                    Podcast4362.access$5400(this.podcast, Podcast4362.access$2800(position));
                } else {
                    this.podcast.progressBar.setProgress(position);
                    Podcast4362.access$5400(this.podcast, "0:00");
                }
                // Reposts itself every 1000 ms only while playing. After a pause or stop the loop
                // ends and must be posted again to restart.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.progressBar.postDelayed(this.podcast.progressUpdater, 1000L);
                }
            } else {
                Podcast4362.access$3000();
            }
        }
    }
}
