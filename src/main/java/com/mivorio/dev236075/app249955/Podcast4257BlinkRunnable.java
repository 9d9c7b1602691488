/*
 * Each run flips the podcast's current-time view between visible and invisible, and keeps the
 * blink phase in the podcast's fetchingTrackInfo flag.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class Podcast4257BlinkRunnable implements Runnable {
   final Podcast4257 podcast;

   Podcast4257BlinkRunnable(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   // Alternates the visibility of the time display on each run
   @Override
   public final void run() {
      // A null view skips both the visibility change and the flag flip.
      if(this.podcast.currentTimeView != null) {
         if(this.podcast.fetchingTrackInfo) {
            this.podcast.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
         }

         boolean toggled;
         if(!this.podcast.fetchingTrackInfo) {
            toggled = true;
         } else {
            toggled = false;
         }

         // Example: with the flag true the run shows the view and stores false, so the next run
         // hides it and stores true.
         this.podcast.fetchingTrackInfo = toggled;
      }

   }
}
