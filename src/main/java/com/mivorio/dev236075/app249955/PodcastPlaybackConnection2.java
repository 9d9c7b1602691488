/*
 * Audio service connection for the Podcast4247 list screen. When both a playlist and a service
 * exist, an empty service receives this playlist, while a matching service playlist is adopted and
 * handed to the adapter. In both cases the service is refreshed and its active flag is set from
 * pendingRestore. A different non-empty playlist is left untouched. A fresh CacheRefreshTask2 then
 * runs, the list adapter is set up when pendingRestore is set, and the options menu is invalidated
 * in every case.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackConnection2 implements ServiceConnection {
	final Podcast4247 podcast;

	PodcastPlaybackConnection2(Podcast4247 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
		podcast.serviceBound = true;
		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist currentPlaylist = podcast.audioService.getPlaylist();
			if (currentPlaylist == null || currentPlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refresh();
				podcast.audioService.setActive(podcast.pendingRestore);
			}
			else if (podcast.playlist.matches(currentPlaylist)) {
				podcast.playlist = currentPlaylist;
				podcast.audioService.refresh();
				podcast.audioService.setActive(podcast.pendingRestore);
				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(currentPlaylist);
				}
			}
			// A new task is built on each connect because an AsyncTask instance can be executed
			// only once.
			podcast.loadTask = new CacheRefreshTask2(podcast);
			podcast.loadTask.execute();
			if (podcast.pendingRestore) {
				podcast.setupListAdapter(podcast.getListView());
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		podcast.serviceBound = false;
	}
}
