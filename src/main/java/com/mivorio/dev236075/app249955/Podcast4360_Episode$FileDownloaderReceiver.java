/*
 * Reflects file-downloader progress, cancellation and errors on the episode screen for the URL it
 * is showing. Each handled action checks FROM_URI against getCurrentUrl(), updates the status text
 * and the download progress bar, and then refreshes the download menu items. Any other action
 * changes nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4360_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast4360_Episode episode;

    public Podcast4360_Episode$FileDownloaderReceiver(Podcast4360_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String url;
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
            url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                // Both byte counts default to 0 when their extras are absent.
                long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
                // A known total above 0 gives an "x of y" status and a progress bar update. For
                // example, 500 of 1000 bytes sets the bar to half after both values pass through
                // TimeFormatter.toProgressValue, and updateDownloadProgress hides the bar once
                // progress reaches max. An unknown total of 0 shows only the byte count and leaves
                // the bar as it was.
                if(totalBytes > 0L) {
                    this.episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    Podcast4360_Episode.updateDownloadProgress(this.episode, TimeFormatter.toProgressValue(progressBytes), TimeFormatter.toProgressValue(totalBytes));
                } else {
                    this.episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }

                this.episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
            url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                Podcast4360_Episode.showStatus(this.episode, CacheState.CANCELLED);
                // A cancelled download hides the bar that PROGRESS broadcasts were filling.
                Podcast4360_Episode.hideDownloadProgress(this.episode);
                this.episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
            url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(url != null && url.length() > 0 && url.equals(this.episode.getCurrentUrl())) {
                String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is shown through the error_message format; a missing
                // or empty one falls back to the ERROR label from CacheState.
                if(message != null && message.length() > 0) {
                    this.episode.setStatusText(context.getString(R.string.error_message, new Object[]{message}));
                } else {
                    Podcast4360_Episode.showStatus(this.episode, CacheState.ERROR);
                }

                Podcast4360_Episode.hideDownloadProgress(this.episode);
                this.episode.updateDownloadMenuItems();
            }
        }

    }
}
