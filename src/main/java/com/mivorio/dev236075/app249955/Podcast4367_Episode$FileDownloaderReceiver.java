/*
 * Shows the file downloader's progress, cancellation and error broadcasts on the episode screen.
 * Each branch acts only when FROM_URI is non-empty and equals the current track URI. Progress sets
 * the status text and scales the shared download progress bar, while cancellation and error hide
 * it. The bar field is shared with the cache receiver, which hides it when a download completes.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Handles broadcast intents from file downloader.
 */
public class Podcast4367_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The episode must be non-null, since every matched broadcast dereferences it.
	 */
	public Podcast4367_Episode$FileDownloaderReceiver(Podcast4367_Episode episode) {
		this.episode = episode;
	}
	
	/**
	 * Episode being controlled.
	 */
	final Podcast4367_Episode episode;

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// Set the status.
				long progress = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
				// A total of zero or less means the size is unknown. Only the bytes received so
				// far are shown, and the bar is left as it is.
				if (total > 0L) {
					// Show the downloaded and total size.
					episode.showStatus(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));		
					
					// Both byte counts are reduced to int by the same function, so max and
					// progress stay on one scale.
					int progKb = TimeFormatter.toProgressValue(progress);
					int totalKb = TimeFormatter.toProgressValue(total);
					
					// Set the progress.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					
					if (episode.downloadProgress != null) {
						// The max is set before the progress so that the progress is not clamped
						// against an older, smaller max.
						episode.downloadProgress.setMax(totalKb);
						episode.downloadProgress.setProgress(progKb);
						// The bar hides once progress reaches the total. For example, equal
						// converted values give GONE, while any smaller progress keeps it VISIBLE.
						episode.downloadProgress.setVisibility(progKb < totalKb ? View.VISIBLE : View.GONE);
					}
				}
				else {
					// Indicate the downloaded size only.
					episode.showStatus(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}
				
				// Update the context menu items.
				episode.updateMenuVisibility();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// CANCELLED is shown before the bar is hidden and the menu is refreshed.
				episode.setStatus(CacheState.CANCELLED);
				
				// Hide the progress.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				// Update the context menu items.
				episode.updateMenuVisibility();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					// A non-empty message replaces the status text; otherwise the generic ERROR
					// label is used.
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				}
				else {
					episode.setStatus(CacheState.ERROR);
				}
				
				// Hide the progress.
				if (episode.downloadProgress == null) {
					// The bar is looked up lazily, as in the progress branch, in case no earlier
					// broadcast cached it.
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				// Update the context menu items.
				episode.updateMenuVisibility();
			}
		}
	}
}
