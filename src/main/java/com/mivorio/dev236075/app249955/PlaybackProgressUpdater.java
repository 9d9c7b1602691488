package com.mivorio.dev236075.app249955;

final class PlaybackProgressUpdater implements Runnable {
    final Podcast4368 podcast;

    PlaybackProgressUpdater(Podcast4368 playlist) {
        podcast = playlist;
    }

    /**
     * Without a seek bar, it does nothing and does not reschedule. Otherwise it
     * reposts itself every 1000 ms while playing.
     */
    public final void run() {
        if (podcast.audioService == null) return;

        if (podcast.seekBar == null) {
            return;
        }

        int audioPosition = podcast.audioService.getPosition();
        // A position of -1 means none is known, and the text shows 0:00.
        if (audioPosition != -1) {
            podcast.seekBar.setProgress(audioPosition);
            podcast.setCurrentTime(TimeFormatter.formatMillis(audioPosition));
        } else {
            podcast.seekBar.setProgress(audioPosition);
            podcast.setCurrentTime("0:00");
        }

        if (podcast.audioService.isPlaying()) {
            podcast.seekBar.postDelayed(podcast.postedRunnable, 1000);
        }
    }
}
