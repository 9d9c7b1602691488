/*
 * Scrolls the given view to the podcast's trackInfoScrollY, reading the value when the runnable
 * runs, not when it is created.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class Podcast4257ScrollRunnable implements Runnable {
   final Podcast4257 podcast;
   final ScrollView view;

   Podcast4257ScrollRunnable(Podcast4257 podcast, ScrollView view) {
      this.podcast = podcast;
      this.view = view;
   }

   @Override
   public final void run() {
      ScrollView scrollView = this.view;
      int scrollY = this.podcast.trackInfoScrollY;
      scrollView.scrollTo(0, scrollY);
   }
}
