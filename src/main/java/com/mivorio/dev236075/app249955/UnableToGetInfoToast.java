/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast; duration 1 equals
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {

   UnableToGetInfoToast(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      short loadingDialog = 3;
      this.podcast.removeDialog(loadingDialog);
      short duration = 1;
      Toast.makeText(this.podcast, R.string.unable_to_get_track_info, duration).show();
   }

   final Podcast4245 podcast;
}
