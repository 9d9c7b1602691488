/*
 * A one-second tick that moves the seek bar and time label while the audio service is playing or
 * paused. It reposts episode.progressUpdater only while playing.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable2 implements Runnable {
    final Podcast4247_Episode episode;

    EpisodeProgressRunnable2(Podcast4247_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // While playing, update progress until the track ends.
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {

            // Progress is shown only for the same playlist and the same track index, so playback
            // of another episode never moves this seek bar.
            boolean inPlaylist = episode.playlist != null
                    && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean currentTrack = inPlaylist
                    && episode.audioService.getTrackIndex() == episode.currentTrackIndex;

            // The audio service is playing this track.
            if (currentTrack) {
                int pos = episode.audioService.getPosition();
                // A position of zero or less shows as progress 0 and "0:00".
                if (pos > 0) {
                    episode.seekBar.setProgress(pos);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(pos));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }

            // While paused, this runs once and does not repost, so the tick has to be started
            // again from elsewhere.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}
