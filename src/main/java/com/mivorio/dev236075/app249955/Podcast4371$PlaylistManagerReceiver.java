/*
 * Applies the results of the playlist manager service to the activity. A loaded or expanded
 * playlist replaces the activity's playlist with repeat off and the current shuffle mode, is
 * handed to the audio service, is bound to the list and refreshes the options menu; only a loaded
 * one is also saved back. A failed load falls back to expanding the playlist from resources, and
 * both a finished expansion and an expansion error clear the refresh spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4371$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast4371 podcast;

	public Podcast4371$PlaylistManagerReceiver(Podcast4371 podcast)
	{
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Playlist newPlaylist = null;
		if ("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist field is replaced, so it compares the service's list
			// with the old playlist; a service holding no playlist counts as playing this one.
			boolean playingThis = (podcast.audioService != null) &&
				((podcast.audioService.getPlaylist() == null) ||
					(podcast.audioService.getPlaylist().matches(podcast.playlist)
						== true));
			// Apply the default repeat mode and the current shuffle mode
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap as well, so the shuffle choice of the old list carries over to
			// the new one.
			ShuffleMode shuffleMode = podcast.getShuffleMode();

			// Get and initialize the new playlist
			newPlaylist = Podcast4371_PlaylistManager.getCurrentPlaylist();
			// A null result leaves the current playlist, adapter and menu as they were.
			if (newPlaylist != null)
			{
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				// Runs before the playingThis block, so when the service already held this list it
				// is given the playlist and refreshed a second time.
				podcast.switchServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				podcast.savePlaylist();
				if (playingThis == true)
				{
					if (podcast.audioService != null)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
					}
				}

				podcast.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No usable saved playlist, so it is rebuilt from the resource arrays; expandPlaylist
			// also shows the spinner.
			podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playingThis = (podcast.audioService != null) &&
				((podcast.audioService.getPlaylist() == null) ||
					(podcast.audioService.getPlaylist().matches(podcast.playlist) == true));
			// Apply the default repeat mode and the current shuffle mode
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			newPlaylist = Podcast4371_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.switchServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				if (playingThis == true)
				{
					if (podcast.audioService != null)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
					}
				}

				podcast.invalidateOptionsMenu();
			}
			
			// Done with the spinning icon
			podcast.hideRefreshProgress();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4371.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// Enum valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps)
				{
					// Only an expansion failure needs the spinner removed; every other status is
					// ignored here.
					case ERROR_EXPANDING:
						podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
