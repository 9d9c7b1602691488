/*
 * Listens for FileDownloader broadcasts and shows download progress, cancellation and errors on
 * the episode screen. Each branch acts only when the FROM_URI extra is non-empty and equals the
 * current file URL, and each ends by refreshing the options menu so the download and cancel
 * entries follow the new state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4248_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4248_Episode episode;

	public Podcast4248_Episode$FileDownloaderReceiver(Podcast4248_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				// With a known total the text shows both sizes and the bar shows a fraction; with
				// a total of 0 or a missing extra, only the byte count is shown and the bar is
				// left untouched.
				if (totalBytes > 0)
				{
					episode.setStatusMessage(
						TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize))
					);
					// Both byte counts pass through the same conversion, so progress and max stay
					// in the same unit on the bar.
					int progress = TimeFormatter.toProgressValue(progressBytes);
					int max = TimeFormatter.toProgressValue(totalBytes);
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						// The bar hides itself once the converted progress reaches the converted
						// max, so a finished download leaves no bar behind.
						if (progress < max)
						{
							episode.downloadProgress.setVisibility(View.VISIBLE);
						}
						else
						{
							episode.downloadProgress.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					episode.setStatusMessage(
						TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize))
					);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				episode.setStatusText(CacheState.CANCELLED);
				// Same lazy lookup as in the progress branch; the field may be null if no progress
				// broadcast has arrived yet.
				if (episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null)
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty error text is wrapped in the error_message format string; otherwise
				// the generic ERROR label is shown.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					episode.setStatusText(CacheState.ERROR);
				}
				if (episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null)
				{
					// The bar is hidden on error so stale progress is not left on screen.
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
	}
}
