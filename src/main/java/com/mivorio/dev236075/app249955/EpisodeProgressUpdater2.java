/*
 * Refreshes the episode screen's seek bar and time label from the audio service while it plays or
 * pauses, and reschedules itself every second while playing.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressUpdater2 implements Runnable {

   EpisodeProgressUpdater2(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public final void run() {
      if (this.episode.seekBar != null && this.episode.audioService != null
            && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
         boolean isCurrentTrack;
         // The bar moves only when the service plays this screen's playlist at this screen's track
         // index; other tracks leave it alone but still keep the timer running.
         if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
            int currentIndex = this.episode.audioService.getTrackIndex();
            int episodeIndex = this.episode.trackIndex;
            isCurrentTrack = currentIndex == episodeIndex;
         } else {
            isCurrentTrack = false;
         }
         if (isCurrentTrack) {
            int position = this.episode.audioService.getPosition();
            // Zero or negative positions show as 0:00 with the bar at 0.
            if (position > 0) {
               this.episode.seekBar.setProgress(position);
               String formatted = TimeFormatter.formatMillis(position);
               this.episode.setCurrentTime(formatted);
            } else {
               String zeroTime = "0:00";
               this.episode.seekBar.setProgress(0);
               this.episode.setCurrentTime(zeroTime);
            }
         }
         if (this.episode.audioService.isPlaying()) {
            long delay = 1000L;
            // Paused playback updates once without re-posting, which ends the loop.
            this.episode.seekBar.postDelayed(this.episode.positionUpdater, delay);
         }
      }
   }

   final Podcast4245_Episode episode;
}
