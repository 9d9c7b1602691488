package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles its playlist with the service's
 * playlist.
 */
final class AudioServiceConnection9 implements ServiceConnection
{
	final Podcast4366_Episode episode;

	AudioServiceConnection9(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();

		// A null service leaves audioServiceBound false and skips all syncing.
		if (episode.audioService == null)
		{
			return;
		}

		episode.audioServiceBound = true;

		// The UI is synced before any playlist replacement below.
		episode.syncPlaybackUi();

		if (episode.playlist != null)
		{
			// force merge local playlist with system
			Playlist systemPlaylist = episode.audioService.getPlaylist();

			if (systemPlaylist == null || systemPlaylist.size() == 0)
			{
				// system playlist does not exist, create it by replacing the current one
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.refresh();

			}
			else if (episode.playlist.matches(systemPlaylist))
			{
				// system playlist matches so use it
				episode.playlist = systemPlaylist;
			}
			else if (!(systemPlaylist.getState() == PlaybackState.Preparing || systemPlaylist.getState() == PlaybackState.Playing || systemPlaylist.getState() == PlaybackState.Paused))
			{
				// system playlist is present but does not match current
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.refresh();
			}

			// If the service is preparing, playing or paused with a different playlist, each side
			// keeps its own and the local one is not replaced.
			episode.invalidateOptionsMenu();

			if (episode.audioService != null)
			{
				// current track is set and is paused
				if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex)
				{
					// The time starts blinking only when index, paused state and item identity all
					// agree.
					if (episode.audioService.playbackState == PlaybackState.Paused)
					{
						AudioItem currentItem = episode.playlist.getCurrentItem();

						if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem()))
						{
							episode.startTimeBlink();
						}
					}
				}
			}
		}
		else
		{
			// try and get playlist for scene from system

			Playlist systemPlaylist = episode.audioService.getPlaylist();

			// With no local playlist, the service's playlist is adopted only in mode 2 and only
			// when it belongs to this class, by exact class name or by the owner name appearing in
			// it.
			if (systemPlaylist != null && systemPlaylist.size() > 0 && episode.audioService.getMode() == 2)
			{
				String className2 = episode.getClass().getName();

				if (className2.equals(systemPlaylist.getOwnerClassName()) || className2.contains(systemPlaylist.getOwnerName()))
				{
					episode.playlist = systemPlaylist;
					// Shows the service's current track.
					Podcast4366_Episode.showTrackFor(episode, episode.playlist.getCurrentIndex());
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0)
	{
		// Both are cleared, so callers must test audioService for null before use.
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
}
