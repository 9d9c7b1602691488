/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled, so the screen no longer
 * counts track info as shown.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

   DialogCancelListener2(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.podcast.showingTrackInfo = false;
   }

   final Podcast4245 podcast;
}
