/*
 * Reflects file-downloader broadcasts for the shown episode on its status text, download progress
 * bar and menu. PROGRESS writes a byte-count message and moves the bar. CANCELLED and ERROR hide
 * the bar and set the status. Each handled branch ends by asking the screen to recompute menu
 * visibility, and every branch ignores URLs other than the screen's current URI.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4259_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast4259_Episode episode;
	
	public Podcast4259_Episode$FileDownloaderReceiver(Podcast4259_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (uri.equals(episode.getCurrentUri())) {
					// Missing byte extras read as 0; a total of 0 or less means the size is
					// unknown, so only the bytes read are shown and the bar is left untouched.
					long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
					if (totalBytes > 0) {
						episode.setStatusMessage(TimeFormatter.formatProgress(context,
								bytesRead, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both counts go through the same conversion from long to the int scale
						// the ProgressBar takes, so progress and max stay comparable.
						int progress = TimeFormatter.toProgressValue(bytesRead);
						int max = TimeFormatter.toProgressValue(totalBytes);
						if (episode.downloadProgress  == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(max);
							episode.downloadProgress.setProgress(progress);
							// The bar is visible only while converted progress is below max; equal
							// values hide it.
							episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusMessage(TimeFormatter.formatBytes(context,
								bytesRead, context.getString(R.string.downloading_x_bytesize)));
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (uri.equals(episode.getCurrentUri())) {
					episode.showStatus(CacheState.CANCELLED);
					if (episode.downloadProgress  == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (uri.equals(episode.getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					// A non-empty message goes through the error_message format; null or empty
					// falls back to the ERROR label.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.showStatus(CacheState.ERROR);
					}
					if (episode.downloadProgress  == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}
			}
		}
	}
}
