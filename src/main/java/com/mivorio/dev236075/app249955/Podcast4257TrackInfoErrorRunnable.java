/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, using the
 * podcast as the context.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class Podcast4257TrackInfoErrorRunnable implements Runnable {
   final Podcast4257 podcast;

   Podcast4257TrackInfoErrorRunnable(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      this.podcast.removeDialog(3);
      Toast toast = Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
      toast.show();
   }
}
