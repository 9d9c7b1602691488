package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener4 implements View.OnClickListener {

   private PlayClickListener4(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   /**
    * The byte argument is ignored; it only gives this constructor a different signature from the
    * private one.
    */
   PlayClickListener4(Podcast4245_Episode episode, byte unused) {
      this(episode);
   }

   @Override
   public final void onClick(View view) {
      this.episode.togglePlayback();
   }

   final Podcast4245_Episode episode;
}
