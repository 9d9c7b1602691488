/*
 * Sets the podcast's seek bar and time label from the player position. While the player is
 * playing, it posts the podcast's pollRunnable on the seek bar to run one second later.
 */
package com.mivorio.dev236075.app249955;

final class Podcast4257ProgressUpdater implements Runnable {
   final Podcast4257 podcast;

   Podcast4257ProgressUpdater(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if(this.podcast.audioService != null) {
         if(this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            // -1 means no position: the bar is set to -1 and the label shows 0:00. Any other
            // value, even 0, is formatted.
            if(position != -1) {
               this.podcast.seekBar.setProgress(position);
               this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
               this.podcast.seekBar.setProgress(position);
               this.podcast.setCurrentTime("0:00");
            }

            AudioService service = this.podcast.audioService;
            boolean playing = service.isPlaying();
            // No repost once playback stops, so the polling loop ends until something posts it
            // again.
            if(playing) {
               this.podcast.seekBar.postDelayed(this.podcast.pollRunnable, 1000L);
            }
         }
      }

   }
}
