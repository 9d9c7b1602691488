package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements
		ServiceConnection
{
	final Podcast4258_Episode episode;

	EpisodeServiceConnection4(Podcast4258_Episode podcast4258_episode)
	{
		episode = podcast4258_episode;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		episode.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		if(episode.audioService != null)
		{
			episode.serviceBound = true;						
			// The seek bar is synced as soon as the service is known, before the playlists are
			// reconciled.
			episode.updatePlaybackUi();
			if(episode.playlist != null)
			{
				// get playlist from service and check if playlists are same
				Playlist plBuffer = episode.audioService.getPlaylist();
				// check if the playlist is empty or one of our active playlists passed
				if(plBuffer != null && plBuffer.size() != 0)
				{
					if (episode.playlist.matches(plBuffer))
					{
						// update playlist
						episode.playlist = plBuffer;
					} else
					{
						// check if a local playlist is active
						PlaybackState playbackState = plBuffer.getState();
                        if (playbackState==PlaybackState.Preparing || playbackState ==PlaybackState.Playing || playbackState ==PlaybackState.Paused)
						{
							// use service playlist
						} else
						{
							// set local playlist
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.refresh();
						}
					}
				} else
				{
					// synch playlist
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();			
				}
				episode.invalidateOptionsMenu();
				// When paused on the shown track and the service's current item is the same item,
				// pauseTimer runs.
				if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack)
				{
					PlaybackState i = episode.audioService.playbackState;
					if (i == PlaybackState.Paused)
					{
						AudioItem latestItem = episode.playlist.getCurrentItem();
						if (latestItem!=null)
						{
							// is the latest track item active?
                            boolean  isTrackAcive = latestItem.isSameItem(episode.audioService.getCurrentItem());
							if (isTrackAcive)
							{
                                episode.showPausedUi();
							}
						}
					}
				}
			} else
			{
				Playlist p = episode.audioService.getPlaylist();
				// Without a local playlist, the service's playlist is adopted only if it is
				// non-empty, getMode() is 2, and it belongs to this class.
				if (p!=null && p.size()>0 && episode.audioService.getMode()==2)
				{
					// verify that this is our current podcast's episode
					String cn = episode.getClass().getName();
					// Ownership matches on the exact class name, or when the class name contains
					// the owner name.
					if (
							cn.equals(p.getOwnerClassName()) ||
							cn.contains((CharSequence)p.getOwnerName())							
							)
					{
						episode.playlist = p;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Later callers must null-check audioService.
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
