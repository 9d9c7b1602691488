/*
 * Keeps one episode screen's seek bar and elapsed-time label in step with the audio service,
 * reading the position on each run and posting the screen's progress runnable again a second later
 * while playback continues.
 */
package com.mivorio.dev236075.app249955;

/**
 * While the service plays or pauses this screen's track, refreshes the seek bar and time label.
 * It reposts itself every 1000 ms only while playing.
 */
final class PositionUpdater3 implements Runnable {
    final Podcast4253_Episode episode;

    PositionUpdater3(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        AudioService service = episode.audioService;
        // Returns without reposting when the bar is gone, the service is unbound, or it is
        // stopped, which ends the loop.
        if (episode.seekBar == null || service == null || !(service.isPlaying() || service.isPaused())) {
            return;
        }
        if (episode.playlist != null && episode.playlist.isSamePlaylist(service.getPlaylist())
                && service.getTrackIndex() == episode.trackIndex) {
            int position = service.getPosition();
            // A negative position, such as -1, sets progress 0 and the label "0:00".
            episode.seekBar.setProgress(Math.max(position, 0));
            episode.setCurrentTime(position > 0 ? TimeFormatter.formatMillis(position) : "0:00");
        }
        if (service.isPlaying()) {
            episode.seekBar.postDelayed(episode.progressRunnable, 1000);
        }
    }
}
