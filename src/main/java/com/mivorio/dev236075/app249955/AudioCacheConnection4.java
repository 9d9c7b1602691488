/*
 * Connects the episode screen to the audio cache service. On connect it stores the service,
 * switches to a fixed cache file, refreshes cache status for the current track, and calls
 * updateSavedProgress unless the playback service holds the same playlist and track. It then
 * updates the download menus. On disconnect it clears both the reference and the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection4 implements ServiceConnection
{
	final Podcast4366_Episode episode;

	AudioCacheConnection4(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.audioCacheBound = true;

		if (episode.audioCacheService != null)
		{
			// set cache name
			episode.audioCacheService.switchCache("Podcast4366_cache.dat");

			if (episode.playlist != null)
			{
				AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);

				if (item != null)
				{
					// pull cache status
					String fileUrl = item.getUri();
					episode.refreshStatusFor(fileUrl);

					if (episode.audioService != null)
					{
						// if playlist does not match system, player status related only to
						// cache
						boolean listMatches = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						boolean trackMatches = listMatches && episode.audioService.getTrackIndex() == episode.currentTrackIndex;

						// Saved progress is applied only when the player is elsewhere, so it
						// cannot override the live position of the track now playing.
						if (!trackMatches)
						{
							episode.updateSavedProgress(fileUrl);
						}
					}
					else
					{
						episode.updateSavedProgress(fileUrl);
					}
				}

				// update menus depending on download status
				episode.updateDownloadMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0)
	{
		episode.audioCacheBound = false;
		episode.audioCacheService = null;
	}
}
