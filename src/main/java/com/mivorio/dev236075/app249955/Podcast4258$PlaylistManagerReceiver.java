/*
 * Applies playlist manager results to the activity. On a load or an expansion it takes the
 * manager's current playlist, forces repeat OFF and keeps the activity's shuffle order. It then
 * hands the playlist to the service and the list and refreshes the options menu; a loaded playlist
 * is also saved again. A failed load falls back to expanding, and both the end of an expansion and
 * an expand error hide the refresh spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4258$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4258 activity;

	/**
	 * Creates a new PlaylistManagerReceiver
	 */
	public Podcast4258$PlaylistManagerReceiver(Podcast4258 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Only hand the playlist to the audio service if it plays the same playlist
			boolean sync = ((activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
            
			// sync above was computed against the activity's previous playlist, before the
			// assignment below replaces it, and is also true when the service has no playlist yet.
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the replacement too, so the shuffle order comes from the old playlist,
			// else the service, else SEQUENTIAL.
			ShuffleMode shuffleMode = activity.getPlayOrder();
            
			Playlist playlist = Podcast4258_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// syncServicePlaylist may move the new playlist's current index to the track the
				// service is playing before the list is rebuilt.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// savePlaylist re-publishes this playlist to the manager and sends a SAVE request.
				activity.savePlaylist();
                
				if (sync)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
                
				// Invalidating the menu makes onPrepareOptionsMenu re-check whether the
				// go-to-current-track item should be visible.
				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			.equals(action))
		{
			// We couldn't load the playlist, so expand it again
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			.equals(action))
		{
			// Only hand the playlist to the audio service if it plays the same playlist
			boolean sync = ((activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
            
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlayOrder();
            
			Playlist playlist = Podcast4258_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
                
				if (sync)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
                
				activity.invalidateOptionsMenu();
			}
            
			// Hidden even when the manager had no playlist to hand back.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.PLAYLIST_SAVED"
			.equals(action))
		{
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4258.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			if (statusMessage != null)
			{
				// valueOf throws IllegalArgumentException for a string that is not a
				// PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
                        
					default:
						break;
				}
			}
		}
	}
}
