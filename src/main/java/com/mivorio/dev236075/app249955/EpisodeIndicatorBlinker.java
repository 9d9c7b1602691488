/*
 * Blinks the episode screen's current time view: each run shows or hides the view according to
 * indicatorVisible and then inverts that flag, so repeated runs alternate.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeIndicatorBlinker implements Runnable {

   EpisodeIndicatorBlinker(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public final void run() {
      // Without a time view the flag is not flipped.
      if (this.episode.currentTimeView != null) {
         if (this.episode.indicatorVisible) {
            this.episode.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.episode.currentTimeView.setVisibility(View.INVISIBLE);
         }
         boolean visible;
         if (!this.episode.indicatorVisible) {
            visible = true;
         } else {
            visible = false;
         }
         this.episode.indicatorVisible = visible;
      }
   }

   final Podcast4245_Episode episode;
}
