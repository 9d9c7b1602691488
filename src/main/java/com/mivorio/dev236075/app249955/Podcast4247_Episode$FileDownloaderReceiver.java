/*
 * Reflects file-downloader broadcasts for the shown track on the episode screen it was built with.
 * Each handled action first checks that FROM_URI equals the current URL. PROGRESS writes a size
 * text and drives the download progress bar, CANCELLED and ERROR write a status and hide the bar,
 * and every handled event ends by refreshing the menu's download entries.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4247_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4247_Episode episode;
	
	public Podcast4247_Episode$FileDownloaderReceiver(
			final Podcast4247_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {
				final long bytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				final long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				
				// With a known total the text shows "x of y" and the bar is updated; a total of 0,
				// which is also what a missing extra gives, leaves only the bytes-so-far text and
				// the bar as it was.
				if (totalBytes > 0) {
					episode.showStatusText(TimeFormatter.formatProgress(
							context, 
							bytes, 
							totalBytes, 
							context.getString(R.string.downloading_x_of_y_bytesize)));
					
					// Both sizes pass through TimeFormatter.toProgressValue, so they are in the
					// same units and can serve as the bar's max and progress.
					final int progressKilobytes = TimeFormatter.toProgressValue(bytes);
					final int totalKilobytes = TimeFormatter.toProgressValue(totalBytes);
					
	    			if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    	if (episode.downloadProgress != null) {
			    		episode.downloadProgress.setMax(totalKilobytes);
			    		episode.downloadProgress.setProgress(progressKilobytes);
			    		// The bar hides itself once progress reaches the max: with max 5000,
			    		// progress 4999 keeps it VISIBLE and 5000 sets GONE.
			    		episode.downloadProgress.setVisibility(progressKilobytes < totalKilobytes ? View.VISIBLE : View.GONE);
			    	}
				} else {
					episode.showStatusText(TimeFormatter.formatBytes(context, bytes, context.getString(R.string.downloading_x_bytesize)));
				}
				
				episode.updateMenuItems();
			}				
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {				
    			episode.showStatus(CacheState.CANCELLED);
    			
    			// Cancelling hides the bar even if no progress was ever shown; the lookup is the
    			// same lazy one PROGRESS uses.
    			if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    	if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
				
    			episode.updateMenuItems();
			}				
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {				
				final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			
				// An empty message is handled like a missing one and falls back to the generic
				// ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.showStatusText(context.getString(R.string.error_message, errorMessage));    				
				} else {
					episode.showStatus(CacheState.ERROR);
				}
				
				// The bar is hidden after an error so a half-filled bar does not stay on screen.
				if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);

    			episode.updateMenuItems();
			}
		}
	}		
}
