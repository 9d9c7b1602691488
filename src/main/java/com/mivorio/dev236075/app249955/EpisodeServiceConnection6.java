/*
 * Binds a Podcast4361_Episode to the audio playback service and reconciles their playlists. When
 * the screen has a playlist, an empty service receives it, a matching service playlist replaces
 * the screen's copy, and a different one is overwritten only when it is not preparing, playing or
 * paused; the options menu is then rebuilt. Without a screen playlist, the service's playlist is
 * adopted when its mode is 2 and its owner names this class. Disconnecting clears the bound flag
 * and the reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection6 implements ServiceConnection {

	EpisodeServiceConnection6(final Podcast4361_Episode podcast4361_Episode) {
		this.episode = podcast4361_Episode;
	}

	public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
		this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
		if (this.episode.audioService != null) {
			this.episode.audioServiceBound = true;
			this.episode.updatePlaybackProgress();
			if (this.episode.playlist != null) {
				final Playlist serviceP = this.episode.audioService.getPlaylist();
				if (serviceP == null || serviceP.size() == 0) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.refresh();
				} else if (this.episode.playlist.matches(serviceP)) {
					this.episode.playlist = serviceP;
				} else if (serviceP.getState() != PlaybackState.Preparing && serviceP.getState() != PlaybackState.Playing && serviceP.getState() != PlaybackState.Paused) {
					// Only replace the service's playlist when it is idle
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.refresh();
				}
				this.episode.invalidateOptionsMenu();
				// The progress indicator stops only when the service is paused on the screen's
				// current track and holds that same item.
				if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.playbackState == PlaybackState.Paused) {
					final AudioItem currentItem = this.episode.playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameItem(this.episode.audioService.getCurrentItem())) {
						this.episode.stopProgressIndicator();
					}
				}
			} else {
				final Playlist servicePlaylist = this.episode.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
					// Take over the service's playlist when it was started from this screen
					final String name = this.episode.getClass().getName();
					// The owner matches either on the exact class name or when the class name
					// contains the owner name.
					if (name.equals(servicePlaylist.getOwnerClassName()) || name.contains(servicePlaylist.getOwnerName())) {
						this.episode.playlist = servicePlaylist;
						this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	public void onServiceDisconnected(final ComponentName serviceP) {
		this.episode.audioServiceBound = false;
		this.episode.audioService = null;
	}

	final Podcast4361_Episode episode;
}
