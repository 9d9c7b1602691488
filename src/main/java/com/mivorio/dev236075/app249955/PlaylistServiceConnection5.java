/*
 * Links Podcast4361 to the audio playback service. When the screen has a playlist, the service
 * either receives it or lends its matching playlist to the screen and the list adapter, and the
 * shuffle mode is applied in both cases; a different non-empty playlist is left untouched. It then
 * starts a cache refresh, repopulates the list if playback is pending, and always rebuilds the
 * options menu.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection5 implements ServiceConnection {

	PlaylistServiceConnection5(final Podcast4361 podcast4361) {
		this.podcast = podcast4361;
	}

	public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.podcast.serviceBound = true;
		if (this.podcast.playlist != null && this.podcast.audioService != null) {
			final Playlist serviceP = this.podcast.audioService.getPlaylist();
			if (serviceP == null || serviceP.size() == 0) {
				// The service has nothing loaded yet, so hand it this screen's playlist
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.refresh();
				this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
			} else if (this.podcast.playlist.matches(serviceP)) {
				// Adopt the service's playlist so both share the same playback state
				this.podcast.playlist = serviceP;
				this.podcast.audioService.refresh();
				this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
				final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceP);
				}
			}
			this.podcast.startCacheRefresh();
			if (this.podcast.pendingPlayback) {
				this.podcast.populateList(this.podcast.getListView());
			}
		}
		this.podcast.invalidateOptionsMenu();
	}

	public void onServiceDisconnected(final ComponentName serviceP) {
		this.podcast.serviceBound = false;
	}

	final Podcast4361 podcast;
}
