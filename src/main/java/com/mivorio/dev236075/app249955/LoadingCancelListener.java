/*
 * When the dialog is cancelled while a task is pending, stops that task with interruption, drops
 * the pending item and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {

   LoadingCancelListener(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (this.podcast.ringtoneTask != null) {
         this.podcast.ringtoneTask.cancel(true);
         this.podcast.ringtoneTask = null;
         this.podcast.trackInfoItem = null;
         int loadingDialog = 3;
         this.podcast.removeDialog(loadingDialog);
      }
   }

   final Podcast4245 podcast;
}
