package com.mivorio.dev236075.app249955;

import android.view.View;

final class ShuffleClickListener implements View.OnClickListener {

   ShuffleClickListener(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public final void onClick(View view) {
      // playMode is read at click time, so its current value is passed.
      Podcast4245_Episode.startPlayback(this.episode, this.episode.playMode);
   }

   final Podcast4245_Episode episode;
}
