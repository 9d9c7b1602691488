/*
 * Shows the file downloader's progress, cancellation and errors for the track on the episode
 * screen. Each branch checks the FROM_URI extra against the shown file. It then updates the status
 * text and the download progress bar it shares with the cache receiver, and refreshes the download
 * menu items so the options menu follows the download.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Receiver class used to deal with updates to downloaded files.
 */
public class Podcast4374_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The activity whose status text, progress bar field and menu items these broadcasts update.
     */
    final Podcast4374_Episode episode;

    public Podcast4374_Episode$FileDownloaderReceiver(final Podcast4374_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                // Both byte counts default to 0. A TOTAL_BYTES of 0 or less means the size is
                // unknown, and the else branch then shows only the bytes received so far.
                long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
                if (totalBytes > 0) {
                    String msg = TimeFormatter.formatProgress(context, progressBytes, totalBytes,
                        context.getString(R.string.downloading_x_of_y_bytesize));
                    this.episode.setStatusText(msg);
                    // Both counts go through the same toProgressValue conversion, because
                    // ProgressBar takes int values while the byte counts are longs.
                    int progress = TimeFormatter.toProgressValue(progressBytes);
                    int max = TimeFormatter.toProgressValue(totalBytes);
                    if (this.episode.downloadProgressBar == null) {
                        this.episode.downloadProgressBar = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgressBar != null) {
                        this.episode.downloadProgressBar.setMax(max);
                        this.episode.downloadProgressBar.setProgress(progress);
                        // The bar shows while progress is below max and hides once they meet. For
                        // example, 400 of 1000 shows it and 1000 of 1000 hides it.
                        this.episode.downloadProgressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String msg = TimeFormatter.formatBytes(context, progressBytes,
                        context.getString(R.string.downloading_x_bytesize));
                    this.episode.setStatusText(msg);
                }
                this.episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                // A cancelled download shows the CANCELLED label and hides the bar, which would
                // otherwise stay at its last PROGRESS value.
                this.episode.setStatusFromState(CacheState.CANCELLED);
                if (this.episode.downloadProgressBar == null) {
                    this.episode.downloadProgressBar = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgressBar != null) {
                    this.episode.downloadProgressBar.setVisibility(View.GONE);
                }
                this.episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentFile())) {
                // This uses the same fallback as the cache service's error branch: a non-empty
                // message is formatted in, and otherwise the ERROR label is used.
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    String msg = context.getString(R.string.error_message, errorMessage);
                    this.episode.setStatusText(msg);
                } else {
                    this.episode.setStatusFromState(CacheState.ERROR);
                }
                // The bar is hidden on error too, so a failed download leaves no partial bar on
                // screen.
                if (this.episode.downloadProgressBar == null) {
                    this.episode.downloadProgressBar = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgressBar != null) {
                    this.episode.downloadProgressBar.setVisibility(View.GONE);
                }
                this.episode.updateDownloadMenuItems();
            }
        }
    }
}
