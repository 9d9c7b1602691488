/*
 * Handles a click on its view by calling pausePlayback on the episode screen, ignoring which view
 * was clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener4 implements View.OnClickListener {

   PlayClickListener4(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public final void onClick(View view) {
      this.episode.pausePlayback();
   }

   final Podcast4245_Episode episode;
}
