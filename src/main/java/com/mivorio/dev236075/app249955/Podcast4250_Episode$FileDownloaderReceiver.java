/*
 * Reports a running file download for the episode on screen, driven by FileDownloader broadcasts.
 * Each handler first checks that the FROM_URI extra equals episode.getCurrentUri() and ignores
 * everything else. Progress updates fill the status text and scale the activity's download
 * progress bar. Cancel and error hide the bar, and every handled action ends by refreshing the
 * options menu so the download, cancel and delete items match the new state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4250_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The activity this receiver updates. It is set once by the constructor when onStart registers
	 * the receiver.
	 */
	final Podcast4250_Episode episode;
	
	public Podcast4250_Episode$FileDownloaderReceiver(Podcast4250_Episode episode) {	
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		   
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) { 
				// Both byte counts default to 0 when their extras are missing.
				long progress = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
				
				// The bar needs a positive total to scale against. With total 0, only the bytes
				// received so far are shown as text, through the downloading_x_bytesize resource.
				if (total > 0) {
					String status = TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
									
					episode.showStatusText(status);

					// ProgressBar takes ints while the counts are longs. Both values pass through
					// the same TimeFormatter.toProgressValue, so progress and max stay on one
					// scale.
					int prog = TimeFormatter.toProgressValue(progress); 
					int mx = TimeFormatter.toProgressValue(total);
					
					if (episode.downloadProgress == null) {
						// The bar is looked up on first use and cached in the activity's field,
						// which the cache receiver also uses to hide it.
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}

					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(mx);
						episode.downloadProgress.setProgress(prog);
						// The bar stays visible only while progress is below the max. Once the
						// converted values are equal, for example both 100, it is hidden.
						episode.downloadProgress.setVisibility(prog < mx ? View.VISIBLE : View.GONE);
					}
				} else {
					String status = TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize));
					
					episode.showStatusText(status);
				}
				
				episode.updateMenuItems();						
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) { 
				// Cancellation shows the CANCELLED label and hides the bar, the same way the cache
				// receiver's CANCELLED branch updates the status.
				episode.showStatus(CacheState.CANCELLED);

				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();						
			}							
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
 	        if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
    				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
    				
    				// A non-empty ERROR_MESSAGE is shown through the error_message resource.
    				// Otherwise the generic ERROR label is used.
    				if (errorMessage != null && errorMessage.length() > 0) {
    					String error = context.getString(R.string.error_message, errorMessage);
    					
    					episode.showStatusText(error);
    				} else {				
    					episode.showStatus(CacheState.ERROR);
    				}					
    				
					// The bar is hidden on error so a stale partial progress is not left on
					// screen.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}

					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
    				
    				episode.updateMenuItems();							
 	        }
		}
	}
}
