/*
 * Handles user drags of the episode's seek bar. It seeks the player only when the player is on
 * this episode's playlist and track. In either case it updates the time label and stores the
 * position in the cache under the episode's current file URL.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class Podcast4256EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Podcast4256_Episode episode;

   Podcast4256EpisodeSeekListener(Podcast4256_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Programmatic changes, such as setProgress from the progress updater, are ignored; with no
      // audio service nothing is updated, not even the label.
      if(fromUser && this.episode.audioService != null) {
         boolean samePlaylist;
         if(this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
            samePlaylist = false;
         } else {
            samePlaylist = true;
         }

         // Only seek the player when it is playing this episode's track
         if(samePlaylist && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
            this.episode.audioService.seekTo(progress);
         }

         this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
         if(this.episode.cacheService != null) {
            // The position is saved even when the player is on another track, keyed by
            // getCurrentFileUrl.
            this.episode.cacheService.setPosition(this.episode.getCurrentFileUrl(), progress);
         }
      }

   }

   /**
    * Both touch callbacks are empty because seeking happens on each progress event during the
    * drag.
    */
   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
