/*
 * Moves the list screen's seek bar and time label to the audio service's position and re-posts
 * seekRunnable every second while the service plays.
 */
package com.mivorio.dev236075.app249955;

final class ProgressUpdater3 implements Runnable {

   ProgressUpdater3(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if (this.podcast.audioService != null) {
         if (this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            // A position of -1 shows 0:00 on the label; any other value, including 0, is formatted
            // by TimeFormatter.formatMillis.
            if (position != -1) {
               this.podcast.seekBar.setProgress(position);
               String formatted = TimeFormatter.formatMillis(position);
               this.podcast.setCurrentTime(formatted);
            } else {
               String zeroTime = "0:00";
               this.podcast.seekBar.setProgress(position);
               this.podcast.setCurrentTime(zeroTime);
            }
            // Once playback stops, no new post is made and the loop ends.
            if (this.podcast.audioService.isPlaying()) {
               long delay = 1000L;
               this.podcast.seekBar.postDelayed(this.podcast.seekRunnable, delay);
            }
         }
      }
   }

   final Podcast4245 podcast;
}
