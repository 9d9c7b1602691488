/*
 * Reflects file downloader broadcasts for the episode's current file. Progress updates set the
 * status text, the download progress bar and the menu items. Cancel and error broadcasts show the
 * matching state, hide the bar and refresh the menu. Each branch ignores a broadcast whose
 * FROM_URI is empty or names another file.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**********************************************************************************************************************
 * Used to receive broadcasts from the file downloader service while the activity is running.
 **********************************************************************************************************************
 */
public class Podcast4365_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The activity whose status text, progress bar and menu items are updated. Its fields are read
	 * at the moment each broadcast arrives.
	 */
	final Podcast4365_Episode episode;
	
	public Podcast4365_Episode$FileDownloaderReceiver(Podcast4365_Episode episode) {
		this.episode = episode;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            	// Missing byte extras default to 0.
            	long downloadedBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
                // A total of zero or less means the size is unknown. In that case only the
                // downloaded byte count is shown, and the progress bar is left as it is.
                if(totalBytes > 0) {
                	episode.setStatusText(TimeFormatter.formatProgress(context, downloadedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                	// Max and progress both go through toProgressValue, so they share one scale on
                	// the bar.
                	int downloadedKb = TimeFormatter.toProgressValue(downloadedBytes);
                	int totalKb = TimeFormatter.toProgressValue(totalBytes);
                	
                	// Found lazily and kept on the episode. AudioCacheServiceReceiver hides the
                	// same bar when a download completes.
                	if(episode.downloadProgress == null) {
                		episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                	}
                	if(episode.downloadProgress != null) {
                		episode.downloadProgress.setMax(totalKb);
                		episode.downloadProgress.setProgress(downloadedKb);
                		// The bar hides once the converted downloaded value reaches the total. For
                		// example, equal values give GONE, and any smaller downloaded value keeps
                		// the bar VISIBLE.
                		episode.downloadProgress.setVisibility((downloadedKb < totalKb) ? View.VISIBLE : View.GONE);
                	}
                }
                else {
                	episode.setStatusText(TimeFormatter.formatBytes(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize)));
                }
            	// Called on every progress broadcast. The options menu is invalidated only when an
            	// item's visibility actually flips.
            	episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            	// Shows the CANCELLED label and removes the bar so no stale progress stays on
            	// screen.
            	Podcast4365_Episode.showCacheState(episode, CacheState.CANCELLED);
            	if(episode.downloadProgress == null) {
            		episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
            	}
            	if(episode.downloadProgress != null) {
            		episode.downloadProgress.setVisibility(View.GONE);
            	}
            	episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            	String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A non-empty service message takes precedence over the generic ERROR label.
                if(errorMessage != null && errorMessage.length() > 0) {
                	episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                	Podcast4365_Episode.showCacheState(episode, CacheState.ERROR);
                }
            	if(episode.downloadProgress == null) {
            		episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
            	}
            	if(episode.downloadProgress != null) {
            		episode.downloadProgress.setVisibility(View.GONE);
            	}
            	episode.updateDownloadMenuItems();
            }
        }
    }
}
