/*
 * Cancel handler. When a loading task is set, it cancels the task with interruption, hides the
 * refresh progress, clears the pending track-info item and removes dialog 3. With no task it does
 * nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class Podcast4257CancelTaskListener implements DialogInterface.OnCancelListener {
   final Podcast4257 podcast;

   Podcast4257CancelTaskListener(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.podcast.loadingTask != null) {
         this.podcast.loadingTask.cancel(true);
         this.podcast.loadingTask = null;
         this.podcast.hideRefreshProgress();
         this.podcast.trackInfoItem = null;
         this.podcast.removeDialog(3);
      }
   }
}
