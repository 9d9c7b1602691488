/*
 * Shows file-downloader progress, cancellation and errors for the episode's current file URL on
 * its status text, download bar and download menu items. Broadcasts whose FROM_URI is null, empty
 * or another track's URL are ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4375_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4375_Episode episode;

	public Podcast4375_Episode$FileDownloaderReceiver(Podcast4375_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				// A total of 0, the default when the extra is missing, means the size is unknown:
				// only the byte count is shown and the bar is left as it is.
				if (totalBytes > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, bytesRead, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both counts go through the same conversion, so the bar's max and progress
					// stay in the same units.
					int scaledProgress = TimeFormatter.toProgressValue(bytesRead);
					int scaledTotal = TimeFormatter.toProgressValue(totalBytes);
					if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(scaledTotal);
						episode.downloadProgress.setProgress(scaledProgress);
						// The bar hides itself once progress reaches the total; scaled values of
						// 500 and 500 give GONE, 499 and 500 give VISIBLE.
						episode.downloadProgress.setVisibility(scaledProgress < scaledTotal ? View.VISIBLE : View.GONE);
					}
				}
				else {
					episode.setStatusText(TimeFormatter.formatBytes(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
				}
				// Runs on every progress broadcast so the download and cancel items follow the
				// cache status.
				episode.refreshDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				episode.updateStatusText(CacheState.CANCELLED);
				// A cancelled download leaves no bar on screen; the lazy lookup also covers a bar
				// not fetched yet.
				if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
				episode.refreshDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// The downloader's own message, when non-empty, replaces the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else {
					episode.updateStatusText(CacheState.ERROR);
				}
				if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
				episode.refreshDownloadMenuItems();
			}
		}
	}
}
