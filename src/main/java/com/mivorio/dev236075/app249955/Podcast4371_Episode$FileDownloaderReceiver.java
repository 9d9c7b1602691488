/*
 * Shows file-download progress, cancellation and failure for the track on screen. It acts only on
 * broadcasts whose FROM_URI equals the episode's current URL. PROGRESS updates both the status
 * text and the download progress bar, while CANCELLED and ERROR hide the bar. Each handled case
 * then refreshes the download menu items, and any other action, such as DOWNLOADED, passes through
 * without effect.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4371_Episode$FileDownloaderReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String uri;
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // A non-empty URI equal to getCurrentUrl() is required, so downloads of other tracks
            // never touch this screen.
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                long progress = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
                long length = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
                // A total of 0, which is also the default when the extra is missing, means the
                // size is unknown. In that case only the byte count is shown and the bar is left
                // alone. With a total, for example 1 MB of 4 MB, the text shows both values and
                // the bar gets progress and max.
                if(length > 0L)
                {
                    episode.showStatusMessage(TimeFormatter.formatProgress(context, progress, length, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both counts pass through the same conversion before reaching the int-based
                    // ProgressBar, so progress and max stay on one scale.
                    Podcast4371_Episode.showDownloadProgress(episode, TimeFormatter.toProgressValue(progress), TimeFormatter.toProgressValue(length));
                } else
                {
                    episode.showStatusMessage(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
                }
                // The menu refresh can switch the download and cancel entries as the cache status
                // moves along.
                episode.updateDownloadItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                Podcast4371_Episode.showStatusFor(episode, CacheState.CANCELLED);
                Podcast4371_Episode.hideDownloadProgress(episode);
                episode.updateDownloadItems();
            }
        } else
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action))
        {
            uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
            {
                String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if(message != null && message.length() > 0)
                {
                    // A missing or empty message falls back to the generic ERROR label.
                    episode.showStatusMessage(context.getString(R.string.error_message, new Object[] {
                        message
                    }));
                } else
                {
                    Podcast4371_Episode.showStatusFor(episode, CacheState.ERROR);
                }
                // The bar is hidden after the status text is set, so the text keeps the error
                // while the progress display goes away.
                Podcast4371_Episode.hideDownloadProgress(episode);
                episode.updateDownloadItems();
            }
        }
    }

    /**
     * Activity this receiver updates. It is set once by the constructor.
     */
    final Podcast4371_Episode episode;

    public Podcast4371_Episode$FileDownloaderReceiver(Podcast4371_Episode episode)
    {
        super();
        this.episode = episode;
    }
}
