/*
 * Reflects file-downloader broadcasts for the episode currently shown. Each branch ignores
 * broadcasts whose FROM_URI is empty or differs from episode.getCurrentFileUrl(). PROGRESS writes
 * the byte count into the status text and drives the download progress bar. CANCELLED and ERROR
 * set the status and hide that bar. Every matching branch ends by refreshing the download menu
 * items.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4256_Episode$FileDownloaderReceiver extends BroadcastReceiver {
   /**
    * Activity whose status text, progress bar and menu items this receiver updates.
    */
   final Podcast4256_Episode episode;

   public Podcast4256_Episode$FileDownloaderReceiver(final Podcast4256_Episode episode) {
      super();
      this.episode = episode;
   }

   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
         final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         if (stringExtra != null && stringExtra.length() > 0) {
            final String currentFileUrl = this.episode.getCurrentFileUrl();
            if (stringExtra.equals(currentFileUrl)) {
               final long longExtra = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
               final long longExtra2 = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
               // A total of zero or less means the size is unknown. In that case only the received
               // bytes are shown and the bar is not touched.
               if (longExtra2 > 0L) {
                  this.episode.setStatusText(TimeFormatter.formatProgress(context, longExtra, longExtra2, context.getString(R.string.downloading_x_of_y_bytesize)));
                  // Both byte counts pass through toProgressValue before reaching the ProgressBar,
                  // whose max and progress are ints.
                  final int progress = TimeFormatter.toProgressValue(longExtra);
                  final int total = TimeFormatter.toProgressValue(longExtra2);
                  // The bar is looked up lazily and cached in the episode's field, which the cache
                  // receiver shares.
                  if (this.episode.downloadProgress == null) {
                     this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                  }
                  if (this.episode.downloadProgress != null) {
                     this.episode.downloadProgress.setMax(total);
                     this.episode.downloadProgress.setProgress(progress);
                     // 0 and 8 are View.VISIBLE and View.GONE. The bar stays shown while the
                     // converted progress is below the converted total and hides once they are
                     // equal. For example, 40 of 80 keeps it visible, while 80 of 80 hides it.
                     this.episode.downloadProgress.setVisibility((progress < total) ? 0 : 8);
                  }
               } 
               else {
                  this.episode.setStatusText(TimeFormatter.formatBytes(context, longExtra, context.getString(R.string.downloading_x_bytesize)));
               }
               // Runs for both known and unknown sizes, so the cancel and download items follow
               // the download as it starts.
               this.episode.updateDownloadMenuItems();
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
         final String stringExtra2 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         if (stringExtra2 != null && stringExtra2.length() > 0) {
            final String currentFileUrl2 = this.episode.getCurrentFileUrl();
            if (stringExtra2.equals(currentFileUrl2)) {
               // CANCELLED sets the status, hides the bar and refreshes the menu, so download is
               // offered again if the cache state allows it.
               this.episode.setStatus(CacheState.CANCELLED);
               if (this.episode.downloadProgress == null) {
                  this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
               }
               if (this.episode.downloadProgress != null) {
                  this.episode.downloadProgress.setVisibility(View.GONE);
               }
               this.episode.updateDownloadMenuItems();
            }
         }
      } 
      else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
         final String stringExtra3 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
         if (stringExtra3 != null && stringExtra3.length() > 0) {
            final String currentFileUrl3 = this.episode.getCurrentFileUrl();
            if (stringExtra3.equals(currentFileUrl3)) {
               // A non-empty ERROR_MESSAGE is shown through the error_message format string;
               // otherwise the generic ERROR label is used.
               final String stringExtra4 = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
               if (stringExtra4 != null && stringExtra4.length() > 0) {
                  this.episode.setStatusText(context.getString(R.string.error_message, stringExtra4));
               } 
               else {
                  this.episode.setStatus(CacheState.ERROR);
               }
               // The bar is hidden after an error so a stale partial progress is not left on
               // screen.
               if (this.episode.downloadProgress == null) {
                  this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
               }
               if (this.episode.downloadProgress != null) {
                  this.episode.downloadProgress.setVisibility(View.GONE);
               }
               this.episode.updateDownloadMenuItems();
            }
         }
      }
   }
}
