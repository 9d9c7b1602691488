/*
 * Reports file downloader broadcasts on the episode screen while the downloaded URI is the one
 * being shown. Progress broadcasts update the status text and, when the total size is known, the
 * download progress bar. Cancel and error broadcasts replace the status and hide the bar. Each
 * matching broadcast ends by refreshing the download menu items, so they track the download as it
 * runs.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4364_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose status line, progress bar and menu items the receiver updates.
	 */
	final Podcast4364_Episode activity;
	
	public Podcast4364_Episode$FileDownloaderReceiver(Podcast4364_Episode activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// A broadcast is ignored unless its URI is non-empty and equals the screen's current
			// URI.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// Both counts default to 0, so a missing total takes the unknown-size branch
				// below.
				final long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				final long size = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				// Display progress
				if (size > 0) {
					// With a known total, the text shows both the bytes read and the total, and
					// the bar gets both numbers converted by toProgressValue.
					// updateDownloadProgress hides the bar once progress reaches the maximum.
					activity.setStatusText(TimeFormatter.formatProgress(context, bytesRead, size, context.getString(R.string.downloading_x_of_y_bytesize)));
					activity.updateDownloadProgress(TimeFormatter.toProgressValue(bytesRead), TimeFormatter.toProgressValue(size));
				} else {
					// With an unknown total (0), only the byte count is shown and the bar is left
					// as it was.
					activity.setStatusText(TimeFormatter.formatBytes(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
				}
				// Update context menu
				activity.updateDownloadItem();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// Display cancelled message
				activity.showCacheStatus(CacheState.CANCELLED);
				activity.hideDownloadProgress();
				// Update context menu
				activity.updateDownloadItem();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				String error = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					// A non-empty message is shown inside the error_message format; otherwise the
					// generic ERROR label is shown.
					activity.setStatusText(context.getString(R.string.error_message, error));	
				} else {
					activity.showCacheStatus(CacheState.ERROR);
				}
				// The bar is hidden on error just as on cancel, so no partial progress is left on
				// screen.
				activity.hideDownloadProgress();
				// Update context menu
				activity.updateDownloadItem();
			}
		}
	}

}
