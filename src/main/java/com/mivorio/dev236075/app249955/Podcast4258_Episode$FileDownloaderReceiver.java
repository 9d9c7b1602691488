/*
 * Updates the owning episode screen from file-downloader broadcasts: download progress,
 * cancellation and errors. Each branch first compares the FROM_URI extra with
 * episode.getCurrentFile(), so broadcasts about other files are ignored. The branches share the
 * activity's downloadProgress field with the cache receiver, look the bar up lazily when it is
 * still null, and end with updateMenuVisibility so the download, cancel and delete items follow
 * the new cache status.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Listens for file downloader broadcasts for the displayed episode and updates the download
 * status and progress.
 */
public class Podcast4258_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and package-private fields every branch reads and writes; it is the
	 * one that registered this receiver in onStart.
	 */
	final Podcast4258_Episode episode;

	public Podcast4258_Episode$FileDownloaderReceiver(Podcast4258_Episode e) {
		episode = e;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

	{
		// PROGRESS shows the status as "x of y" when the total is known, or just the bytes so far
		// when it is not.
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

			// Check if this broadcast is for THIS activity
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentFile())) {

				// Both extras default to 0 when absent, so a broadcast without TOTAL_BYTES takes
				// the bytes-only branch below.
				final long bytesTransferred = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				final long bytesTotal = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				if (bytesTotal > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, bytesTransferred, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize)));

					// Both counts go through the same conversion so that current and max stay on
					// one scale; ProgressBar takes int values while byte counts arrive as long.
					final int currentProgress = TimeFormatter.toProgressValue(bytesTransferred);
					final int maxProgress = TimeFormatter.toProgressValue(bytesTotal);

					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(maxProgress);
						// The bar hides once current reaches max. For example, 500 of 1000 keeps
						// it visible, while 1000 of 1000 sets it to GONE.
						episode.downloadProgress.setProgress(currentProgress);

						// Hide the progress indicator when complete
						episode.downloadProgress.setVisibility(currentProgress < maxProgress ? View.VISIBLE : View.GONE);
					}
				}
				else {
					episode.setStatusText(TimeFormatter.formatBytes(context, bytesTransferred, context.getString(R.string.downloading_x_bytesize)));
				}

				episode.updateMenuVisibility();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

			// Check if this broadcast is for THIS activity
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentFile())) {

				episode.showStatus(CacheState.CANCELLED);

				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuVisibility();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

			// Check if this broadcast is for THIS activity
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				final String errMsg = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE is shown inside the error_message string; a null or
				// empty one falls back to the generic ERROR label.
				if (errMsg != null && errMsg.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errMsg));
				}
				else {
					episode.showStatus(CacheState.ERROR);
				}

				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuVisibility();
			}
		}
	}
	}
}
