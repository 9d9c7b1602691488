/*
 * Connects an episode screen to the audio service. With a playlist of its own, the screen adopts
 * the service's playlist when they match, or replaces the service's list only when it is not
 * preparing, playing or paused. It then stops the time blink if the service is paused on this same
 * track. Without a playlist, it takes over the service's playlist when the service reports mode 2
 * and the owner name matches, and then shows that playlist's current track.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {
	final Podcast4360_Episode episode;

	AudioServiceConnection7(Podcast4360_Episode episodeParam) {
		this.episode = episodeParam;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (this.episode.audioService != null) {
			this.episode.audioServiceBound = true;
			this.episode.syncPlaybackUi();
			// check for existing playlist and fill mine
			if (this.episode.playlist != null) {
				Playlist plst = episode.audioService.getPlaylist();
				if (plst != null && plst.size() != 0) {
					if (this.episode.playlist.matches(plst)) {
						this.episode.playlist = plst;
					} else if (plst.getState() != PlaybackState.Preparing && plst.getState() != PlaybackState.Playing && plst.getState() != PlaybackState.Paused) {
						this.episode.audioService.setPlaylist(this.episode.playlist);
						this.episode.audioService.refresh();
					}
				} else {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.refresh();
				}

				this.episode.invalidateOptionsMenu();
				if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.playbackState == PlaybackState.Paused) {
					AudioItem item = this.episode.playlist.getCurrentItem();
					if (item != null && item.isSameItem(this.episode.audioService.getCurrentItem())) {
						this.episode.stopBlink();
					}
				}
			} else {
				Playlist serviceList = this.episode.audioService.getPlaylist();
				if (serviceList != null && serviceList.size() > 0 && this.episode.audioService.getMode() == 2) {
					String className = this.episode.getClass().getName();
					// Accepts either an exact class-name match or a class name that contains the
					// stored owner name.
					if (className.equals(serviceList.getOwnerClassName()) || className.contains(serviceList.getOwnerName())) {
						this.episode.playlist = serviceList;
						Podcast4360_Episode.showTrack(this.episode, this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.audioServiceBound = false;
		this.episode.audioService = null;
	}
}
