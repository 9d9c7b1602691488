/*
 * A one-second tick that moves the seek bar and time label from the audio service's position. It
 * reposts podcast.updateRunnable only while playing.
 */
package com.mivorio.dev236075.app249955;

final class StreamProgressRunnable implements Runnable {
    final Podcast4248 podcast;

    StreamProgressRunnable(Podcast4248 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // While playing, update progress until the track ends.
        if (podcast.audioService == null) {
            return;
        }
        if (podcast.seekBar != null) {
            int pos = podcast.audioService.getPosition();
            // For -1, the label shows "0:00" and setProgress(-1) is clamped to 0 by ProgressBar.
            if (pos != -1) {
                podcast.seekBar.setProgress(pos);
                podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
            } else {
                podcast.seekBar.setProgress(pos);
                podcast.setCurrentTimeText("0:00");
            }
            // Once playback pauses or stops, the tick stops reposting.
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
        } else {
            // Without a seek bar nothing is reposted.
        }
    }
}
