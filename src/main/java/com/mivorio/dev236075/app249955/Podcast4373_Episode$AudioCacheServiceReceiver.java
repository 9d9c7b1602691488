/*
 * Reacts to broadcasts from the audio cache service on behalf of the episode screen passed to its
 * constructor, acting only when a broadcast names the track that screen currently shows. Each
 * cache action has its own branch: the URL or file extra is compared with
 * activity.getCurrentUrl(), and on a match the status text, the small download progress bar and
 * the options menu are refreshed through the activity's package-level members. A finished or
 * already cached download with the autoplay extra set stores PLAYING in the cache and hands a PLAY
 * intent to the activity, which starts and binds the audio service. A deletion notice is cleared
 * later by a task posted on the activity's handler.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4373_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
		{
		/**
		 * Episode screen whose views, services and playlist every branch reads or updates;
		 * assigned once in the constructor and never replaced.
		 */
		final Podcast4373_Episode activity;

		public Podcast4373_Episode$AudioCacheServiceReceiver(Podcast4373_Episode episode)
			{
			activity = episode;
			}

		@Override
		public void onReceive(Context context, Intent intent)
			{
			String action = intent.getAction();
			// LOADED is matched on the cache file name, the same name the activity saves under in
			// onStop, rather than on a URL; a load of any other file is ignored.
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
				{
				String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
				if (filename!=null &&
					filename.equals("Podcast4373_cache.dat"))
					{	
					activity.updateMenuVisibility();
					}
				}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action))
				{
				String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				// The length check keeps a broadcast with an empty URL from matching the empty
				// string that getCurrentUrl() returns when no track is loaded.
				if (url!=null && url.length()>0)
					{
					// Is the download the current audio item?
					if (url.equals(activity.getCurrentUrl()))
						activity.updateMenuVisibility();
					}
				}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action))
					{
					String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (url!=null && url.length()>0)
						{
					// Is the download the current audio item?
					if (url.equals(activity.getCurrentUrl()))
							{
						// The CANCELLED label is shown first; updateMenuVisibility then re-reads
						// the cache status and hides the Cancel item once that status is no longer
						// DOWNLOADING.
						Podcast4373_Episode.updateStatus(activity, CacheState.CANCELLED);
						activity.updateMenuVisibility();
						}
					}
				}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
				{
				String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (url!=null && url.length()>0)
					{
					// Is the download the current audio item?
					if (url.equals(activity.getCurrentUrl()))
						{
						activity.showStatusText(context.getString(R.string.status_deleted));
						// The deleted notice stays for 4500 ms; ClearStatusTask then shows
						// STOPPED, which showStatus renders as empty text, but only if a bound
						// player reports Stopped.
						if (activity.handler!=null)
							activity.handler.postDelayed(new ClearStatusTask(), 4500);
						Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
						}
					}
				}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
				{
				String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (url!=null && url.length()>0 &&
					url.equals(activity.getCurrentUrl()))
					{
					String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					// A message from the service is embedded in the error string; without one, the
					// generic ERROR label from CacheState is shown instead.
					if (message!=null && message.length()>0)
						activity.showStatusText(context.getString(R.string.error_message, message));
					else
						Podcast4373_Episode.updateStatus(activity, CacheState.ERROR);
					activity.updateMenuVisibility();
					}
				}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
				{
				// STATUS_CHANGE names its item in the FILE extra, and that value is still compared
				// against the current URL.
				String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
				if (file!=null && file.length()>0)
					{
					// Is the download the current audio item?
					if (file.equals(activity.getCurrentUrl()))
						{
						String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
						if (status!=null)
							{
							// valueOf needs the STATUS extra to be the exact name of a CacheState
							// constant; any other string throws IllegalArgumentException out of
							// onReceive.
							CacheState cacheStatus = CacheState.valueOf(status);
							// Update status text
							Podcast4373_Episode.updateStatus(activity, cacheStatus);
							// Update menu
							activity.updateMenuVisibility();
							}
						}
					}
				}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					 "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
				{
				String url = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				// Is this the current URL?
				if (url!=null && url.length()>0 &&
					url.equals(activity.getCurrentUrl()))
					{
					// Update progress bar
					if (activity.downloadProgress==null)
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					// The lookup above can still leave the field null if the layout has no such
					// view, hence the second check; the bar is hidden because the whole file is
					// now local.
					if (activity.downloadProgress!=null)
						activity.downloadProgress.setVisibility(View.GONE);
					activity.updateMenuVisibility();

					// Start playback?
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					// A missing AUTOPLAY extra counts as false and takes the else branch, which
					// marks the item DOWNLOADED instead of starting playback.
					if (autoplay)
						{
						// Start player
						Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
						// The status text switches to PLAYING before the service has received the
						// PLAY intent.
						Podcast4373_Episode.updateStatus(activity, CacheState.PLAYING);
						// Update item status
						if (url!=null && activity.cacheService!=null && activity.playlist!=null)
							{
							// Get current position, if service is running
							int currentPosition = activity.audioService!=null&&url.equals(activity.audioService.getPlayingUri())?activity.audioService.getPosition():-1;
							// -1 marks that no audio service is bound, or a service on another track,
							// so only the status is stored and the saved position is kept.
							if (currentPosition!=-1)
								{
								// Set cached position and status
								activity.cacheService.setPositionAndStatus(url, currentPosition, CacheState.PLAYING);
								}
							else
								{
								activity.cacheService.setStatus(url, CacheState.PLAYING);
								}
							}
						// Set index
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", activity.currentTrackIndex);
						// Set player type
						audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						// launchPlayer calls startAudioService, which starts the service with this
						// intent and binds to it only if no binding exists yet.
						Podcast4373_Episode.launchPlayer(activity, audioIntent);
						}
					else
						{	
						// Mark download as complete
						Podcast4373_Episode.updateStatus(activity, CacheState.DOWNLOADED);
						// Update item status
						if (url!=null && activity.cacheService!=null && activity.playlist!=null)
							{
							// Get current position, if service is running
							int currentPosition = activity.audioService!=null&&url.equals(activity.audioService.getPlayingUri())?activity.audioService.getPosition():-1;
							// As in the autoplay branch, -1 means no bound player is on this URL,
							// so only the status is written and the saved position is left
							// untouched.
							if (currentPosition!=-1)
								{
								// Set cached position and status
								activity.cacheService.setPositionAndStatus(url, currentPosition, CacheState.DOWNLOADED);
								}
							else
								{
								activity.cacheService.setStatus(url, CacheState.DOWNLOADED);
								}
							}
						}
					}
				}
			}

		/**
		 * Runs on the activity's handler 4500 ms after a deletion notice; with no bound audio
		 * service, or playback in any state other than Stopped, the notice is left on screen.
		 */
		private class ClearStatusTask implements Runnable
			{
			public void run()
				{
				if (activity.audioService!=null &&
					activity.audioService.getPlaybackState()==PlaybackState.Stopped)
					{
					Podcast4373_Episode.updateStatus(activity, CacheState.STOPPED);
					}
				}
			}
		}
