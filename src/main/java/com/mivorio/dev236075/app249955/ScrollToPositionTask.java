/*
 * Scrolls the given ScrollView to the left edge at the screen's saved trackInfoScrollY offset,
 * reading the offset when run rather than when created.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

   ScrollToPositionTask(Podcast4245 podcast, ScrollView scrollView) {
      super();
      this.podcast = podcast;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      ScrollView view = this.scrollView;
      int x = 0;
      int y = this.podcast.trackInfoScrollY;
      view.scrollTo(x, y);
   }

   final Podcast4245 podcast;
   final ScrollView scrollView;
}
