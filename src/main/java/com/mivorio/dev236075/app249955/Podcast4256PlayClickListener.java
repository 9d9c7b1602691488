/*
 * Click handler that forwards every click to the episode's pausePlayback, whichever view was
 * clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class Podcast4256PlayClickListener implements View.OnClickListener {
   final Podcast4256_Episode episode;

   Podcast4256PlayClickListener(Podcast4256_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onClick(View view) {
      this.episode.pausePlayback();
   }
}
