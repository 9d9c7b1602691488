/*
 * Connects a podcast list screen to the audio service and reconciles the two playlists. If the
 * service already holds a non-empty playlist that matches the screen's, the screen adopts the
 * service's instance and repoints its adapter to it. If the service holds none, the screen's
 * playlist is handed to it. Either way cache refresh starts and the options menu is rebuilt.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
	final Podcast4360 podcast;

	AudioServiceConnection6(Podcast4360 podcastParam) {
		this.podcast = podcastParam;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.podcast.serviceBound = true;

		if (this.podcast.playlist != null && this.podcast.audioService != null) {
			Playlist playlist = this.podcast.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				// A non-matching service playlist is left untouched, so the screen keeps its own
				// list while the service keeps the other one.
				if (this.podcast.playlist.matches(playlist)) {
					this.podcast.playlist = playlist;
					this.podcast.audioService.refresh();
					this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
					PlaylistAdapter lv = (PlaylistAdapter) this.podcast.getListAdapter();
					if (lv != null) {
						lv.setPlaylist(playlist);
					}
				}
			} else {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.refresh();
				this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
			}
			this.podcast.startCacheRefresh();
			if (this.podcast.needsResync) {
				this.podcast.bindListAdapter(this.podcast.getListView());
			}
		}

		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.serviceBound = false;
	}
}
