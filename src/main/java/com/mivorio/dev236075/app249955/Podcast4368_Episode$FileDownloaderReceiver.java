/*
 * Shows file download progress, cancellation and errors for the displayed episode, filtering each
 * broadcast by comparing its FROM_URI extra with the episode's current uri. It writes the
 * episode's status line and its shared downloadProgress bar. Then it refreshes the menu, so the
 * download, cancel and delete items match the new cache state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4368_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver updates; its downloadProgress field is filled in lazily here.
	 */
	final Podcast4368_Episode episode;

	public Podcast4368_Episode$FileDownloaderReceiver(Podcast4368_Episode paramPodcast4368_Episode) {
		this.episode = paramPodcast4368_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUri()))) {
				long progress = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
				// A known total gives an "x of y" message and a determinate bar; a total of zero
				// or less gives a bytes-only message and leaves the bar as it was.
				if (total > 0L) {
					this.episode.setStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

					// Both values go through the same conversion, so the bar's max and progress
					// share one scale.
					int intProgress = TimeFormatter.toProgressValue(progress);
					int intTotal = TimeFormatter.toProgressValue(total);
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
					}
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setMax(intTotal);
						this.episode.downloadProgress.setProgress(intProgress);
						// 0 is VISIBLE and 8 is GONE. The bar stays up while converted progress is
						// below the total: 512 of 2048 shows it, and 2048 of 2048 hides it.
						this.episode.downloadProgress.setVisibility(intProgress < intTotal ? 0 : 8);
					}
				}
				else {
					this.episode.setStatusMessage(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUri()))) {
				// Cancellation replaces the last progress message with the CANCELLED label and
				// hides the bar.
				this.episode.setStatusText(CacheState.CANCELLED);
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUri()))) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty error text is formatted into error_message; otherwise the ERROR
				// state label is shown, and in both cases the bar is hidden.
				if ((message != null) && (message.length() > 0)) {
					this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[]{message}));
				}
				else {
					this.episode.setStatusText(CacheState.ERROR);
				}
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = ((ProgressBar) this.episode.findViewById(R.id.download_progress));
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}
				this.episode.updateMenuItems();
			}
		}
	}
}
