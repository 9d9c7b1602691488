/*
 * Receives progress, cancel and error broadcasts from the file downloader. It shows them in the
 * episode's status text, download progress bar and menu items, but only for the episode's current
 * track. Each branch first compares the FROM_URI extra with the episode's current URL. The
 * progress bar is fetched from the layout on first use and then kept in the episode field.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4246_Episode$FileDownloaderReceiver
	extends BroadcastReceiver {

	final Podcast4246_Episode episode;
	
	public Podcast4246_Episode$FileDownloaderReceiver(Podcast4246_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				long bytesLoaded = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
				// A total of 0 means the size is unknown. In that case only the loaded byte count
				// is shown, and the progress bar keeps its last state.
				if(totalBytes > 0)
				{
					episode.setStatusMessage(TimeFormatter.formatProgress(context, bytesLoaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					
					// Update progress
					int progress = TimeFormatter.toProgressValue(bytesLoaded);	
					// Both byte counts pass through the same conversion, so the bar's max and
					// progress stay on one scale.
					int total = TimeFormatter.toProgressValue(totalBytes);
					if(episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if(episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(total);
						episode.downloadProgress.setProgress(progress);
						// The bar hides once the converted progress is no longer below the
						// converted total. For example, 5000 of 5000 bytes leaves no bar, even
						// before the cache reports the download finished.
						episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);	
					}
				}
				else
					episode.setStatusMessage(TimeFormatter.formatBytes(context, bytesLoaded, context.getString(R.string.downloading_x_bytesize)));
				
				// Update menu items
				episode.updateMenuItems();
			}
		} else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				// Show status (download cancelled)
				episode.showStatus(CacheState.CANCELLED);
				// A cancelled download also hides the bar, so a partial bar does not stay on
				// screen.
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				
				// Update menu items
				episode.updateMenuItems();
			}
		} else if("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty error text goes into the error_message template; otherwise the
				// generic ERROR label is shown. Either way the bar is hidden afterwards.
				if(errorMessage != null && errorMessage.length() > 0)
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				else
					episode.showStatus(CacheState.ERROR);
				
				// Update progress
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				
				// Update menu items
				episode.updateMenuItems();
			}
		}
	}
}
