/*
 * Reports download progress, cancellation and errors from the file downloader on the episode
 * screen. Each handled action first checks that the FROM_URI extra is non-empty and equals the
 * episode's current file URL, then updates the status line, the download progress bar and the
 * download menu items. Progress shows a byte fraction and moves the bar when the total size is
 * known, and shows only a byte count when it is not.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4366_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4366_Episode episode;

	public Podcast4366_Episode$FileDownloaderReceiver(Podcast4366_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				long bytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				// TOTAL_BYTES defaults to 0, and a total of zero or less means the size is
				// unknown: for example bytes 1500 with totalBytes 0 takes the else branch, shows
				// only the downloaded amount and leaves the bar untouched.
				if (totalBytes > 0) {
					String bytesString = TimeFormatter.formatProgress(context, bytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusMessage(bytesString);
					// Both counts go through toProgressValue before reaching the ProgressBar,
					// whose setters take ints; updateDownloadProgress hides the bar once progress
					// is no longer below max.
					Podcast4366_Episode.updateDownloadProgress(episode, TimeFormatter.toProgressValue(bytes), TimeFormatter.toProgressValue(totalBytes));
				} else {
					String bytesString = TimeFormatter.formatBytes(context, bytes, context.getString(R.string.downloading_x_bytesize));
					episode.setStatusMessage(bytesString);
				}
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				Podcast4366_Episode.setStatusTextFor(episode, CacheState.CANCELLED);
				// Cancel and error both hide the bar; otherwise it would stay at its last progress
				// value.
				Podcast4366_Episode.hideDownloadProgress(episode);
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUrl != null
					&& fromUrl.length() > 0
					&& fromUrl.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE is shown through the error_message format; otherwise
				// the generic ERROR label is used.
				if (errorMessage != null
						&& errorMessage.length() > 0) {
					String message = context.getString(R.string.error_message, errorMessage);
					episode.setStatusMessage(message);
				} else {
					Podcast4366_Episode.setStatusTextFor(episode, CacheState.ERROR);
				}
				Podcast4366_Episode.hideDownloadProgress(episode);
				episode.updateDownloadMenuItems();
			}
		}
	}

}
