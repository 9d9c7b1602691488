package com.mivorio.dev236075.app249955;

import android.view.View;

final class ShuffleClickListener implements View.OnClickListener {

   private ShuffleClickListener(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   /**
    * The byte argument is ignored; it only separates this constructor from the private one.
    */
   ShuffleClickListener(Podcast4245_Episode episode, byte unused) {
      this(episode);
   }

   @Override
   public final void onClick(View view) {
      // pendingAction is read at click time, so its current value is passed.
      Podcast4245_Episode.shuffleTrack(this.episode, this.episode.pendingAction);
   }

   final Podcast4245_Episode episode;
}
