/*
 * Clears the screen's showingTrackInfo flag when any dialog button is clicked, whatever the which
 * value is.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

   DialogOkListener(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.podcast.showingTrackInfo = false;
   }

   final Podcast4245 podcast;
}
