package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Each run flips currentTimeView between VISIBLE (0) and INVISIBLE (4), using listLoaded as the
 * phase. Two runs restore the start state.
 */
final class IndicatorBlinker implements Runnable {

   IndicatorBlinker(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if (this.podcast.currentTimeView != null) {
         if (this.podcast.listLoaded) {
            this.podcast.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
         }
         boolean visible;
         if (!this.podcast.listLoaded) {
            visible = true;
         } else {
            visible = false;
         }
         this.podcast.listLoaded = visible;
      }
   }

   final Podcast4245 podcast;
}
