/*
 * Copies file-download broadcasts for the track on screen into the episode's status text, progress
 * bar and options menu. Progress broadcasts show byte counts and move the progress bar;
 * cancellation and errors hide the bar and refresh the menu. Broadcasts whose FROM_URI is empty or
 * names another file are ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4254_Episode$FileDownloaderReceiver extends BroadcastReceiver
{

    /**
     * Activity whose views this receiver updates; the constructor sets it and it never changes.
     */
    final Podcast4254_Episode episode;

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
                // When the total is unknown (0 or missing), only the downloaded byte count is
                // shown, and the bar is left as it was.
                if(totalBytes > 0L)
                {
                    episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both counts pass through the same conversion, so the bar's maximum and
                    // progress stay on one scale; ProgressBar takes int values while byte counts
                    // are long.
                    int intProgress = TimeFormatter.toProgressValue(progressBytes);
                    int intTotal = TimeFormatter.toProgressValue(totalBytes);
                    // The bar is looked up once and kept in the episode's field, where the cache
                    // receiver also uses it.
                    if(episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    if(episode.downloadProgress != null)
                    {
                        episode.downloadProgress.setMax(intTotal);
                        episode.downloadProgress.setProgress(intProgress);
                        // The bar hides once progress reaches the total and is visible while the
                        // download is still short of it; for example, 3 MB of 10 MB keeps it
                        // shown.
                        episode.downloadProgress.setVisibility(intProgress >= intTotal ? 8 : 0);
                    }
                } else
                {
                    episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                // The menu is refreshed after every progress step, so the download, cancel and
                // delete items follow the cache state.
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile()))
            {
                episode.updateStatusText(CacheState.CANCELLED);
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action))
        {
            // The local reads the FROM_URI extra, and it is matched against the current file just
            // like in the other actions.
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(filename != null && filename.length() > 0 && filename.equals(episode.getCurrentFile()))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A non-empty message is shown inside the error_message format; otherwise the
                // generic ERROR label is used.
                if(errorMessage != null && errorMessage.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, new Object[] {
                        errorMessage
                    }));
                else
                    episode.updateStatusText(CacheState.ERROR);
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
            }
        }
    }

    /**
     * The episode creates one receiver per onStart and unregisters it in onStop.
     */
    public Podcast4254_Episode$FileDownloaderReceiver(Podcast4254_Episode episode)
    {
        this.episode = episode;
    }
}
