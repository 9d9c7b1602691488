/*
 * Shows file downloader progress, cancellation and errors for the episode on screen. Each branch
 * first compares the broadcast's FROM_URI with the activity's current track URI and ignores
 * broadcasts about other files. Progress updates write a byte-count status line and drive the
 * shared download progress bar. Cancellation and errors hide that bar. Every handled broadcast
 * ends by refreshing the options menu items.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4369_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Screen whose status line, download bar and menu items this receiver updates.
	 */
	final Podcast4369_Episode activity;
	
	public Podcast4369_Episode$FileDownloaderReceiver(Podcast4369_Episode that) {
		activity = that;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				long bytesSoFar = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				
				// A known total gives an "x of y" text and a determinate bar; a zero or missing
				// total shows only the bytes received so far.
				if (totalBytes > 0) {
					activity.setStatusText(TimeFormatter.formatProgress(context, bytesSoFar, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both byte counts go through the same conversion, so the bar's max and
					// progress stay in one unit; ProgressBar takes int values, not long.
					int bytesSoFar2 = TimeFormatter.toProgressValue(bytesSoFar);
					int totalBytes2 = TimeFormatter.toProgressValue(totalBytes);

					if (activity.downloadProgress == null) {
						 activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setMax(totalBytes2);
						activity.downloadProgress.setProgress(bytesSoFar2);
						// The bar stays visible until progress reaches the max. For example,
						// converted values of 50 of 100 keep it shown, while 100 of 100 hide it.
						activity.downloadProgress.setVisibility(bytesSoFar2 < totalBytes2 ? View.VISIBLE : View.GONE);
					}
				} else {
					activity.setStatusText(TimeFormatter.formatBytes(context, bytesSoFar, context.getString(R.string.downloading_x_bytesize)));
				}
				// updateMenuItems runs on every progress tick but only invalidates the menu when
				// an item's visibility actually changes.
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				// A cancelled download sets the CANCELLED status and hides the bar, since no more
				// progress broadcasts will arrive for it.
				activity.updateStatus(CacheState.CANCELLED);
				if (activity.downloadProgress == null) {
					 activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(actionName)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty message from the downloader is shown formatted; otherwise the
				// generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					activity.updateStatus(CacheState.ERROR);
				}
				if (activity.downloadProgress == null) {
					 activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateMenuItems();
			}
		}
	}
}
