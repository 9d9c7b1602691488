package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * A click re-applies the current play mode by passing playMode back into setPlayMode.
 */
final class Podcast4256ActionClickListener implements View.OnClickListener {
   final Podcast4256_Episode episode;

   private Podcast4256ActionClickListener(Podcast4256_Episode episode) {
      this.episode = episode;
   }

   Podcast4256ActionClickListener(Podcast4256_Episode episode, byte marker) {
      this(episode);
   }

   @Override
   public final void onClick(View view) {
      this.episode.setPlayMode(this.episode.playMode);
   }
}
