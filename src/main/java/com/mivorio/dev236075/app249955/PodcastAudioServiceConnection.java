/*
 * Keeps the podcast list screen's audio service reference and aligns playlists: an empty service
 * playlist is replaced by the screen's, and a matching one is adopted by the screen and its
 * adapter, in both cases with shuffle mode set from the screen's play order. A different non-empty
 * service playlist is left as it is. When both playlist and service exist, a new cache sync task
 * is started; the options menu is invalidated on every connection.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection implements ServiceConnection {

	PodcastAudioServiceConnection(Podcast4256 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		// serviceBound is set before the service is checked for null.
		podcast.serviceBound = true;
		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist remotePlaylist = podcast.audioService.getPlaylist();
			if (remotePlaylist == null || remotePlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refresh();
				podcast.audioService.setShuffleMode(podcast.getPlayOrder());
			} else if (podcast.playlist.matches(remotePlaylist)) {
				podcast.playlist = remotePlaylist;
				podcast.audioService.refresh();
				podcast.audioService.setShuffleMode(podcast.getPlayOrder());
				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(remotePlaylist);
			}
			podcast.cacheLoadTask = new PodcastCacheSyncTask(podcast);
			podcast.cacheLoadTask.execute();
			if (podcast.pendingAutoScroll) {
				// The list is updated here only when an auto-scroll was requested before the
				// service connected.
				podcast.updateList(podcast.getListView());
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceBound = false;
	}

	final Podcast4256 podcast;
}
