/*
 * Button handler that clears the podcast's showingTrackInfo flag on any click, whichever button
 * was pressed.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class Podcast4257DialogClickListener implements DialogInterface.OnClickListener {
   final Podcast4257 podcast;

   Podcast4257DialogClickListener(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.podcast.showingTrackInfo = false;
   }
}
