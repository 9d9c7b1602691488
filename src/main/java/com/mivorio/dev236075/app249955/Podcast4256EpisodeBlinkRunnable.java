/*
 * Each run flips the episode's current-time text between visible and invisible, and keeps the
 * blink phase in the episode's cacheServiceBound flag.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class Podcast4256EpisodeBlinkRunnable implements Runnable {
   final Podcast4256_Episode episode;

   Podcast4256EpisodeBlinkRunnable(Podcast4256_Episode episode) {
      this.episode = episode;
   }

   // Alternates the visibility of the time display on each run
   @Override
   public final void run() {
      // With no time view nothing changes, not even the flag, so the next run that has a view
      // starts from the same phase.
      if(this.episode.currentTimeText != null) {
         if(this.episode.cacheServiceBound) {
            this.episode.currentTimeText.setVisibility(View.VISIBLE);
         } else {
            this.episode.currentTimeText.setVisibility(View.INVISIBLE);
         }

         boolean toggled;
         if(!this.episode.cacheServiceBound) {
            toggled = true;
         } else {
            toggled = false;
         }

         // Example: a run with the flag true shows the text and stores false, so the next run
         // hides it and stores true.
         this.episode.cacheServiceBound = toggled;
      }

   }
}
