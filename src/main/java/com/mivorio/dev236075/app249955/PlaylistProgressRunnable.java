/*
 * Copies the audio service's position into the playlist screen's seek bar and time label, and
 * reposts itself every second while the service plays.
 */
package com.mivorio.dev236075.app249955;

final class PlaylistProgressRunnable implements Runnable {
    final Podcast4365 podcast;
    
    PlaylistProgressRunnable(Podcast4365 outer) {
        podcast = outer;
    }
    
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                final int pos = podcast.audioService.getPosition();
                // A position of -1 still goes to setProgress unchanged, but the label reads
                // "0:00".
                if (pos != -1) {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
                } else {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTimeText("0:00");
                }
                // Paused or stopped ends the loop; it must be posted again to resume.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
    }
    
}
