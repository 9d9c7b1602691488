/*
 * Service connection that links the episode screen to the audio service. If the episode has its
 * own playlist, it gives that playlist to an empty service, adopts the service's instance when the
 * two match, or replaces the service's playlist only when that playlist is not preparing, playing
 * or paused. It then refreshes the menu and stops the status blink when the service is paused on
 * this same item. Without a playlist, it takes over the service's playlist when the mode is 2 and
 * the playlist belongs to this class, then shows that playlist's current track.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackConnection implements ServiceConnection {
	final Podcast4246_Episode episode;

	EpisodePlaybackConnection(Podcast4246_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder binder) {
		episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.updateProgress();
			if (episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist == null || playlist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				}
				else if (episode.playlist.matches(playlist)) {
					// Adopting the service's matching instance means both sides hold the same
					// object, so index and state changes are shared.
					episode.playlist = playlist;
				}
				else if (playlist.getState() != PlaybackState.Preparing
						&& playlist.getState() != PlaybackState.Playing
						&& playlist.getState() != PlaybackState.Paused) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				}
				episode.invalidateOptionsMenu();
				if (episode.audioService != null
						&& episode.playlist.getCurrentIndex() == episode.trackIndex
						&& episode.audioService.playbackState == PlaybackState.Paused) {
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null && item.isSameItem(episode.audioService.getCurrentItem())) {
						episode.stopStatusBlink();
					}
				}
			}
			else {
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0
						&& episode.audioService.getMode() == 2) {
					String className1 = episode.getClass().getName();
					// The playlist belongs here when its stored owner class name equals this
					// class's name, or when this class name contains the playlist title.
					if (className1.equals(playlist.getOwnerClassName())
							|| className1.contains(playlist.getTitle())) {
						episode.playlist = playlist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
