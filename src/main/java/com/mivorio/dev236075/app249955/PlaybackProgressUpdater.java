package com.mivorio.dev236075.app249955;

final class PlaybackProgressUpdater implements Runnable {
    final Podcast4368 podcast;

    PlaybackProgressUpdater(Podcast4368 playlist) {
        podcast = playlist;
    }

    /**
     * Without a seek bar, it refreshes the playback view and does not reschedule. Otherwise it
     * reposts itself every 1000 ms while playing.
     */
    public final void run() {
        if (podcast.audioService == null) return;

        if (podcast.seekBar == null) {
            Podcast4368.refreshPlaybackView();
            return;
        }

        int audioPosition = podcast.audioService.getPosition();
        // A position of -1 means none is known, and the text shows 0:00.
        if (audioPosition != -1) {
            podcast.seekBar.setProgress(audioPosition);
            Podcast4368.setStatusText(podcast, Podcast4368.formatTime(audioPosition));
        } else {
            podcast.seekBar.setProgress(audioPosition);
            Podcast4368.setStatusText(podcast, "0:00");
        }

        if (podcast.audioService.isPlaying()) {
            podcast.seekBar.postDelayed(podcast.postedRunnable, 1000);
        }
    }
}
