/*
 * Relays file-downloader broadcasts for the shown episode to its screen: byte progress,
 * cancellation and errors. Each branch first checks that FROM_URI matches the episode's current
 * uri. It then updates the status text and the download progress bar and finally refreshes the
 * download menu items. The progress bar field lives on the episode, and whichever receiver needs
 * it first looks it up lazily.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4244_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Every branch reads and writes this episode's fields, so the receiver is only valid while the
     * episode has it registered, between its onStart and onStop.
     */
    final Podcast4244_Episode episode;
    
    public Podcast4244_Episode$FileDownloaderReceiver(Podcast4244_Episode pEpisode) {
        this.episode = pEpisode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // Null and empty uris are rejected before equals, so progress for other episodes is
            // ignored.
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                final long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
                final long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
                // With an unknown total of 0 or less, only the byte count is shown and the bar is
                // left as it was; with a known total the text shows both sizes and the bar is
                // resized.
                if(totalBytes > 0) {
                    episode.showStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // Both byte counts go through the same conversion, so the bar's max and
                    // progress stay on one scale.
                    final int progress = TimeFormatter.toProgressValue(progressBytes);
                    final int max = TimeFormatter.toProgressValue(totalBytes);
                    if(episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if(episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(max);
                        episode.downloadProgress.setProgress(progress);
                        // Once the converted progress reaches the converted total, the bar hides
                        // itself, so the last progress update removes it without waiting for a
                        // later broadcast.
                        episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                    }
                } else {
                    episode.showStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                // Runs on every progress broadcast; updateDownloadItems invalidates the options
                // menu only when an item's visibility actually changes.
                episode.updateDownloadItems();
            }
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Cancellation and errors both hide the bar, which would otherwise keep showing
                // its last progress.
                episode.setStatus(CacheState.CANCELLED);
                if(episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if(episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                final String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A non-empty message is formatted into the status text; a missing or empty one
                // shows the generic ERROR label.
                if(message != null && message.length() > 0) {
                    episode.showStatusText(context.getString(R.string.error_message, message));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                if(episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if(episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        }
    }
}
