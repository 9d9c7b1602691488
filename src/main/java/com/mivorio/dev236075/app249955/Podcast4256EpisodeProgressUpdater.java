/*
 * Polls the audio service and moves the episode's seek bar and time label to the player position,
 * but only when the player is on this episode's playlist and track. While the player plays, it
 * reposts the episode's progressUpdater once a second.
 */
package com.mivorio.dev236075.app249955;

final class Podcast4256EpisodeProgressUpdater implements Runnable {
   final Podcast4256_Episode episode;

   Podcast4256EpisodeProgressUpdater(Podcast4256_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void run() {
      // Nothing happens, and the polling stops, unless a seek bar and a service exist and the
      // player is playing or paused.
      if(this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
         boolean samePlaylist;
         if(this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
            samePlaylist = false;
         } else {
            samePlaylist = true;
         }

         if(samePlaylist && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
            int position = this.episode.audioService.getPosition();
            // Zero or negative positions reset the bar to 0 and the label to 0:00 instead of being
            // formatted.
            if(position > 0) {
               this.episode.seekBar.setProgress(position);
               this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
               this.episode.seekBar.setProgress(0);
               this.episode.setCurrentTime("0:00");
            }
         }

         // Reposts only while playing, so a paused player gets a single update and the loop ends
         // until something restarts it.
         if(this.episode.audioService.isPlaying()) {
            this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
         }
      }

   }
}
