/*
 * Click handler that asks the episode to play its item with the episode's own playMode, whichever
 * view was clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class Podcast4256ActionClickListener implements View.OnClickListener {
   final Podcast4256_Episode episode;

   Podcast4256ActionClickListener(Podcast4256_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onClick(View view) {
      this.episode.playItem(this.episode.playMode);
   }
}
