/*
 * Follows the file downloader's broadcasts for the episode screen. A progress broadcast updates
 * the status text and the download progress bar; a cancellation or an error hides the bar and sets
 * a status. Every branch acts only when the broadcast's source URI is the file the episode
 * currently shows, and each one ends by asking the episode to recompute which download menu items
 * are visible.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4362_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast4362_Episode episode;

    public Podcast4362_Episode$FileDownloaderReceiver(Podcast4362_Episode newEpisode) {
        this.episode = newEpisode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (receiver != null && receiver.length() > 0) {
                if (receiver.equals(episode.getCurrentFileUri())) {
                    // Both counts default to 0 when absent. A total of 0 or less means the size is
                    // not known yet, so only the bytes received so far are shown.
                    final long progress = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
                    final long total = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
                    if (total > 0) {
                        // Update status with information
                        episode.setStatusMessage(TimeFormatter.formatProgress(context, progress, total,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Both values go through the same conversion, so the bar's maximum and its
                        // progress share one scale.
                        int progressKb = TimeFormatter.toProgressValue(progress);
                        int totalKb = TimeFormatter.toProgressValue(total);
                        // The bar is looked up on first use and kept in the episode field that the
                        // cache receiver also uses.
                        if (episode.downloadProgress == null)
                            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                        if (episode.downloadProgress != null) {
                            episode.downloadProgress.setMax(totalKb);
                            episode.downloadProgress.setProgress(progressKb);
                            // The bar stays visible while progress is below the total and hides
                            // once the two are equal. For example, converted values of 500 of 1000
                            // show the bar, and 1000 of 1000 hide it.
                            episode.downloadProgress.setVisibility(progressKb < totalKb ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // No total has (yet) been returned, just display the progress amount so far
                        episode.setStatusMessage(TimeFormatter.formatBytes(context, progress,
                                context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Update menu items
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (receiver != null && receiver.length() > 0) {
                if (receiver.equals(episode.getCurrentFileUri())) {
                    // The CANCELLED label replaces any byte count left by earlier progress
                    // broadcasts.
                    episode.setStatusText(CacheState.CANCELLED);
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null)
                        episode.downloadProgress.setVisibility(View.GONE);
                    // Visibility of the download, cancel and delete items is recomputed from the
                    // cache's status for the file after the cancellation.
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
            final String receiver = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (receiver != null && receiver.length() > 0) {
                if (receiver.equals(episode.getCurrentFileUri())) {
                    final String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                    // Same message rule as for cache errors: a non-empty text goes through
                    // error_message, and anything else shows the ERROR label.
                    if (message != null && message.length() > 0)
                        episode.setStatusMessage(context.getString(R.string.error_message, message));
                    else
                        episode.setStatusText(CacheState.ERROR);
                    // The bar is hidden on error so a stale partial progress does not remain on
                    // screen.
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null)
                        episode.downloadProgress.setVisibility(View.GONE);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
