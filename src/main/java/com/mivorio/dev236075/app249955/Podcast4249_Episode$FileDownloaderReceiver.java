/*
 * Shows file downloader progress for the track on the episode screen. Progress broadcasts update
 * the status text and the download progress bar. Cancellation and error broadcasts set the status
 * and hide the bar. Each handled broadcast ends by refreshing the menu items, and broadcasts whose
 * FROM_URI differs from the shown track's URI are ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast4249_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast4249_Episode episode;
	
	/**
	 * Method 'FileDownloaderReceiver' 
	 * 
	 */
	public Podcast4249_Episode$FileDownloaderReceiver(Podcast4249_Episode episode) {
		this.episode = episode;
	} 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				// Check current file
				if (fromUri.equals(episode.getCurrentFile())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
					// Both byte counts default to 0. A total of 0 means the size is unknown, so
					// only the byte count is shown and the bar is left untouched.
					long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
					
					if (totalBytes > 0) {
						// Have a total, so show the values

						episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						
						// Both counts go through the same conversion, so the bar's max and
						// progress stay on one scale. The bar shows while value is below max and
						// hides once they are equal; for example, converted values of 40 and 100
						// keep it visible, and 100 and 100 hide it.
						int value = TimeFormatter.toProgressValue(progressBytes);
						int max = TimeFormatter.toProgressValue(totalBytes);
						
				    	// The bar is looked up lazily and kept in the activity field for later
				    	// broadcasts; a layout without it only gets the status text.
				    	if (episode.downloadProgress == null) {
				    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				    	}
				    	if (episode.downloadProgress != null) {
			    			episode.downloadProgress.setMax(max);
				    		episode.downloadProgress.setProgress(value);
				    		episode.downloadProgress.setVisibility(value < max ? ProgressBar.VISIBLE : ProgressBar.GONE);
				    	}
				    	
					} else {
						// Don't know the total, so just display the progress bytes
						
						episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					
			    	// The menu is refreshed on each progress tick so the download and cancel items
			    	// follow the cache state.
			    	episode.updateMenuItems();

				}
			}
						
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				// Check current file
				if (fromUri.equals(episode.getCurrentFile())) {

					// Update the status
					episode.setStatus(CacheState.CANCELLED);
					
			    	// Hide the progress bar
			    	if (episode.downloadProgress == null) {
			    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    	}
			    	if (episode.downloadProgress != null) {
			    		episode.downloadProgress.setVisibility(ProgressBar.GONE);
			    	}
			    	
			    	episode.updateMenuItems();
			    	
				}
			}
						
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				// Check current file
				if (fromUri.equals(episode.getCurrentFile())) {

					String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					// The error text carries the service's message when one is present; with no
					// message, the generic ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
			    	} else {
				    	// Update the status
			    		episode.setStatus(CacheState.ERROR);
					}
			    	
			    	// Hide the progress bar
			    	if (episode.downloadProgress == null) {
			    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    	}
			    	if (episode.downloadProgress != null) {
			    		episode.downloadProgress.setVisibility(ProgressBar.GONE);
			    	}
			    	episode.updateMenuItems();
			    	
				}
			}
						
		}
		
	} 

}
