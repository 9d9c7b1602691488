/*
 * Shows the current episode's file download progress in the status line and a progress bar.
 * PROGRESS updates the text, the bar and the menu, while CANCELLED and ERROR hide the bar and
 * refresh the menu items. Broadcasts for any other URI are ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4370_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4370_Episode episode;

	public Podcast4370_Episode$FileDownloaderReceiver(Podcast4370_Episode episode) {
		super();
		this.episode = episode;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (from != null  && from.length() > 0 && from.equals(episode.getCurrentUri())) {
				final long progress = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
				final long totalSize = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
				// A missing or zero total means the size is unknown, so only the byte count is
				// shown and the bar is left as it is.
				if (totalSize > 0) {
					final String progressStr = TimeFormatter.formatProgress(context, progress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
					episode.showStatusText(progressStr);
					// Both byte counts go through the same conversion, so max and progress stay on
					// one scale for the int-based ProgressBar.
					final int curSize = TimeFormatter.toProgressValue(progress);
					final int maxSize = TimeFormatter.toProgressValue(totalSize);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(maxSize);
						episode.downloadProgress.setProgress(curSize);
						// The bar hides itself once the converted progress reaches the converted
						// total.
						episode.downloadProgress.setVisibility(curSize < maxSize ? View.VISIBLE : View.GONE);
					}
				} else {
					final String progressStr = TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize));
					episode.showStatusText(progressStr);
				}
				// Download state can change which entries apply, so menu visibility is recomputed
				// on every progress tick; updateMenuItems only invalidates the menu when a
				// visibility actually flips.
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheState.CANCELLED);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			final String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentUri())) {
				final String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty message from the downloader replaces the generic error label.
				if (message != null && message.length() > 0)
					episode.showStatusText(context.getString(R.string.error_message, message));
				else
					episode.showStatus(CacheState.ERROR);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				episode.updateMenuItems();
			}
		}
	}
}
