/*
 * Shows download progress, cancellation and errors from the file downloader for the episode on
 * screen. Each handled action acts only when its FROM_URI extra equals the episode's current path.
 * Progress updates the status text and, when the total size is known, the download bar; cancel and
 * error hide the bar. Every handled branch ends by refreshing the episode's menu items so
 * download, cancel and delete reflect the new state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4245_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4245_Episode episode;
	
	public Podcast4245_Episode$FileDownloaderReceiver(Podcast4245_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		String action = receivedIntent.getAction();
		
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					long progressBytes = receivedIntent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
					long totalBytes = receivedIntent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
		
					// A total of 0, which is also the default when the extra is missing, means the
					// size is unknown: only the byte count so far is shown, formatted with
					// downloading_x_bytesize, and the bar is left alone.
					if (totalBytes > 0) {
						String text = TimeFormatter.formatProgress(context, progressBytes, totalBytes,
								context.getString(R.string.downloading_x_of_y_bytesize));
						episode.setStatusMessage(text);
					
						// Both byte counts go through the same toProgressValue conversion, so the
						// bar's max and progress share one scale.
						int progressSeconds = TimeFormatter.toProgressValue(progressBytes);
						int totalSeconds = TimeFormatter.toProgressValue(totalBytes);
		
						// update the progress bar
						if (episode.downloadProgress == null) {
							// Looked up once and kept on the activity so later broadcasts reuse
							// it.
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(totalSeconds);
							episode.downloadProgress.setProgress(progressSeconds);
							// The bar hides itself once the converted progress reaches the
							// converted total.
							episode.downloadProgress.setVisibility(progressSeconds < totalSeconds ? View.VISIBLE : View.GONE);
						}
					} else {
						String text = TimeFormatter.formatBytes(context, progressBytes,
								context.getString(R.string.downloading_x_bytesize));
						episode.setStatusMessage(text);
					}
		
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					Podcast4245_Episode.setStatusText(episode, CacheState.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					String error = receivedIntent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						episode.setStatusMessage(context.getString(R.string.error_message, error));
					} else {
						Podcast4245_Episode.setStatusText(episode, CacheState.ERROR);
					}
					if (episode.downloadProgress == null) {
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
