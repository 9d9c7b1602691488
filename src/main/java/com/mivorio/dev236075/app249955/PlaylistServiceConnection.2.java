package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service for the playlist screen and merges the local playlist with the system
 * one.
 */
final class PlaylistServiceConnection implements ServiceConnection
{
	final Podcast4367 podcast;

	PlaylistServiceConnection(final Podcast4367 parentApp)
	{
		podcast = parentApp;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;

		Podcast4367.getLogTag();

		if (podcast.playlist != null && podcast.audioService != null)
		{
			// force merge local playlist with system
			Playlist systemPlaylist = podcast.audioService.getPlaylist();

			if (systemPlaylist == null || systemPlaylist.size() == 0)
			{
				// system playlist does not exist, create it by replacing the current one
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refresh();

				podcast.audioService.setShuffleMode(Podcast4367.getSceneName());
			}
			else if (podcast.playlist.matches(systemPlaylist))
			{
				// system playlist matches so use it
				podcast.playlist = systemPlaylist;
				// The adopted playlist is prepared again and handed to the adapter, so rows show
				// the system state.
				podcast.audioService.refresh();

				podcast.audioService.setShuffleMode(Podcast4367.getSceneName());
				Podcast4367.getSceneName();

				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(systemPlaylist);
				}
			}

			// A non-empty system playlist that does not match is left untouched.
			Podcast4367.getSceneName();
			podcast.refreshViews();

			if (podcast.startupPending)
			{
				// First-run checks wait for the service, so they see the merged playlist.
				podcast.doCheckForFirstRun();
				podcast.checkPlaylistViewFlipper();
			}
		}

		// The menu is rebuilt even when no playlist or service is present.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0)
	{
		podcast.serviceBound = false;
	}
}
