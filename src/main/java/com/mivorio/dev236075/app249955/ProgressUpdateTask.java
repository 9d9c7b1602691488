package com.mivorio.dev236075.app249955;

/**
 * Task that keeps the seek bar progress and current time label in sync while
 * playback is active.
 */
final class ProgressUpdateTask implements Runnable {
    final Podcast4247 podcast;

    ProgressUpdateTask(Podcast4247 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService == null) {
            return;
        }

        // Without a seek bar there is nothing to update, and the loop stops.
        if (podcast.seekBar == null) {
            return;
        }

        int pos = podcast.audioService.getPosition();
        if (pos != -1) {
            podcast.seekBar.setProgress(pos);
            podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
        } else {
            podcast.seekBar.setProgress(pos);
            podcast.setCurrentTimeText("0:00");
        }

        // Reposting only while playing ends the one-second loop on pause or stop. A caller must
        // post it again.
        if (podcast.audioService.isPlaying()) {
            podcast.seekBar.postDelayed(podcast.positionUpdater, 1000L);
        }
    }
}
