/*
 * Turns file-downloader broadcasts about the track shown on the episode screen into status text,
 * the small download progress bar and the download menu state. Progress with a known total shows
 * an "x of y" text and sizes the bar; an unknown total shows only the byte count. Cancel and error
 * broadcasts hide the bar and refresh the menu so the download items match the new cache state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4373_Episode$FileDownloaderReceiver extends BroadcastReceiver
		{
		final Podcast4373_Episode activity;

		public Podcast4373_Episode$FileDownloaderReceiver(Podcast4373_Episode episode)
			{
			activity = episode;
			}

		@Override
		public void onReceive(Context context, Intent intent)
			{
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action))
				{
				final String item = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				
				// Is this for the current item?
				if (item!=null &&
					item.length()>0 &&
					item.equals(activity.getCurrentUrl()))
					{
					// Get progress
					long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);					
					// A total of 0, from a missing extra or an unknown length, takes the else
					// branch and shows only the bytes read, because no fraction can be formed.
					long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
					if (totalBytes>0)
						{
						// Show progress indicator
						activity.showStatusText(TimeFormatter.formatProgress(context, bytesRead, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						// Show mini progress bar
						int progressValue = TimeFormatter.toProgressValue(bytesRead);
						// Max goes through the same conversion as the progress value, so both are
						// on one scale for the ProgressBar.
						int maxValue = TimeFormatter.toProgressValue(totalBytes);
						if (activity.downloadProgress==null)
							activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
						if (activity.downloadProgress!=null)
							{
							activity.downloadProgress.setMax(maxValue);
							activity.downloadProgress.setProgress(progressValue);
							// The bar hides itself once the converted progress reaches the
							// converted total; for example 500 of 500 gives GONE, while 250 of 500
							// stays VISIBLE.
							activity.downloadProgress.setVisibility((progressValue<maxValue)?View.VISIBLE:View.GONE);
							}
						}
					else
						{
						activity.showStatusText(TimeFormatter.formatBytes(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
						}
					// Called on every progress broadcast; updateMenuVisibility only rebuilds the
					// menu when a visibility actually changes.
					activity.updateMenuVisibility();
					}				
				}
			else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action))
					{
					String item = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (item!=null && 
					item.length()>0 &&
					item.equals(activity.getCurrentUrl()))
						{
						// Shows the CANCELLED label; the bar is then hidden and the menu refreshed
						// so the download items reappear.
						Podcast4373_Episode.updateStatus(activity, CacheState.CANCELLED);
						// Update progress bar
						if (activity.downloadProgress==null)
							activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
						if (activity.downloadProgress!=null)
							activity.downloadProgress.setVisibility(View.GONE);
						activity.updateMenuVisibility();
						}
					}
			else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action))
					{
					String item = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (item!=null &&
					item.length()>0 &&
					item.equals(activity.getCurrentUrl()))
						{
					// A message from the downloader is embedded in the error string; otherwise the
					// generic ERROR label is shown.
					String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (message!=null && message.length()>0)
						activity.showStatusText(context.getString(R.string.error_message, message));
					else
						Podcast4373_Episode.updateStatus(activity, CacheState.ERROR);
						// Update progress bar
						if (activity.downloadProgress==null)
							activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
						if (activity.downloadProgress!=null)
							activity.downloadProgress.setVisibility(View.GONE);
						activity.updateMenuVisibility();
						}
					}
				}
		}
