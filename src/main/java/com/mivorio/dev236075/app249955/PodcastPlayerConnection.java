/*
 * Connects the podcast list screen to the audio service. An empty service queue receives the
 * screen's playlist. A matching queue replaces both the screen's and the adapter's playlist, and
 * both of these paths push the screen's shuffle mode. A queue that differs is left untouched.
 * Afterwards the cache refresh starts, the list adapter is rebuilt when needsListRefresh is set,
 * and the menu is invalidated.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlayerConnection implements ServiceConnection {
	final Podcast4372 podcast;
	
	PodcastPlayerConnection(Podcast4372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service)
	{
		podcast.audioService = (AudioService)((ServiceBinder)service).getService();
		podcast.serviceBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist audioQueue = podcast.audioService.getPlaylist();
			if (audioQueue == null || audioQueue.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refresh();
				podcast.audioService.setShuffleMode(podcast.getShuffleMode());
			} else {
				if (podcast.playlist.matches(audioQueue)) {
					// This is the same playlist we already have
					podcast.playlist = audioQueue;
					podcast.audioService.refresh();
					podcast.audioService.setShuffleMode(podcast.getShuffleMode());
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioQueue);
					}
				}
			}

			podcast.startCacheRefresh();
			
			if (podcast.needsListRefresh) {
				podcast.setupListAdapter(podcast.getListView());
			}
		}

		// Runs outside the null check, so the menu is rebuilt even when no playlist was
		// reconciled.
		podcast.invalidateOptionsMenu();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.serviceBound = false;		
	}
}
