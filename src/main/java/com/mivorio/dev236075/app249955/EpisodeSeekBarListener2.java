/*
 * Applies user drags on the episode seek bar: the label and the cache's saved position for the
 * current path always follow the drag, while the audio service seeks only if it is playing this
 * screen's track.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

   EpisodeSeekBarListener2(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress set from code, such as by the progress updater's setProgress, reports fromUser
      // false and is ignored here, which keeps those updates from feeding back into seeks.
      if (fromUser && this.episode.audioService != null) {
         boolean isCurrentTrack;
         if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
            int currentIndex = this.episode.audioService.getTrackIndex();
            int episodeIndex = this.episode.trackIndex;
            isCurrentTrack = currentIndex == episodeIndex;
         } else {
            isCurrentTrack = false;
         }
         if (isCurrentTrack) {
            this.episode.audioService.seekTo(progress);
         }
         String formatted = TimeFormatter.formatMillis(progress);
         this.episode.setCurrentTime(formatted);
         if (this.episode.audioCache != null) {
            this.episode.audioCache.setPosition(this.episode.getCurrentPath(), progress);
         }
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}

   final Podcast4245_Episode episode;
}
