/*
 * Cancel handler that clears the podcast's showingTrackInfo flag when the dialog is cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class Podcast4257DialogCancelListener implements DialogInterface.OnCancelListener {
   final Podcast4257 podcast;

   Podcast4257DialogCancelListener(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.podcast.showingTrackInfo = false;
   }
}
