/*
 * Reflects file downloader broadcasts for the episode's current file. PROGRESS writes a byte
 * count, plus a proportional progress bar when the total size is known. CANCELLED and ERROR show a
 * status and hide the bar. Each branch that acts ends with updateMenuItems so the download, cancel
 * and delete entries follow the new state. Like the other receivers, it works directly on the
 * episode's fields and ignores broadcasts whose URI is not the current file.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4253_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast4253_Episode episode;

    public Podcast4253_Episode$FileDownloaderReceiver(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        	if(from != null && from.length() > 0) {
        		if(from != null && from.equals(episode.getCurrentFile())) {
                    // Both counts default to 0 when the extras are missing; a total of 0 is
                    // handled below as an unknown size.
                    long progressCount = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
                    long totalCount = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
                    if(totalCount > 0) {
                    	// With a known total the text shows progress of total; the unknown-size
                    	// branch below only shows the bytes so far.
                    	episode.setStatusText(TimeFormatter.formatProgress(context, progressCount, totalCount, context.getString(R.string.downloading_x_of_y_bytesize)));
                    	// Both counts go through the same conversion so that the bar's max and
                    	// progress share one scale.
                    	int progress = TimeFormatter.toProgressValue(progressCount); 
                    	int secondaryProgress = TimeFormatter.toProgressValue(totalCount);
                    	
            			if(episode.downloadProgress == null)
            				episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            			if(episode.downloadProgress != null) {
            				episode.downloadProgress.setMax(secondaryProgress);
            				episode.downloadProgress.setProgress(progress);
            				// The bar hides once progress reaches its max: 40 of 100 keeps it
            				// visible, 100 of 100 sets it to GONE.
            				episode.downloadProgress.setVisibility(progress < secondaryProgress ? View.VISIBLE : View.GONE);
            			}   
                    } else {
                    	episode.setStatusText(TimeFormatter.formatBytes(context, progressCount, context.getString(R.string.downloading_x_bytesize)));
                    }
            		episode.updateMenuItems();
        		}
        	}
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        	if(from != null && from.length() > 0) {
        		if(from != null && from.equals(episode.getCurrentFile())) {
        			// A cancelled download shows the CANCELLED label and hides the bar, which is
        			// looked up lazily as in the progress branch.
        			episode.showStatus(CacheState.CANCELLED);
        			if(episode.downloadProgress == null)
        				episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        			if(episode.downloadProgress != null)
        				episode.downloadProgress.setVisibility(View.GONE);
            		episode.updateMenuItems();
        		}
        	}        	
        } else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
        	String fileTag = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fileTag != null && fileTag.length() > 0) {
            	if(fileTag != null && fileTag.equals(episode.getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                    // Same rule as the cache receiver: a non-empty message is formatted into
                    // error_message, otherwise the generic ERROR label is shown.
                    if(errorMessage != null && errorMessage.length() > 0)
                    	episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    else
                    	episode.showStatus(CacheState.ERROR);
                    if(episode.downloadProgress == null)
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    if(episode.downloadProgress != null)
                    	episode.downloadProgress.setVisibility(View.GONE);                    
            		episode.updateMenuItems();
                }
            }
        }
    }
}
