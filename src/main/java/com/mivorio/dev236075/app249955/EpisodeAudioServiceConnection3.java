/*
 * Keeps the episode screen's audio service reference and reconciles playlists when the connection
 * comes up. If the screen has a playlist, an empty service playlist is replaced by it, a matching
 * one is adopted by the screen, and a different one is replaced only while the service is not
 * preparing, playing or paused. If the screen has none, it adopts the service's playlist when the
 * service is in mode 2 and names this screen as owner, then loads its current track. Disconnecting
 * clears the reference and the bound flag.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection3 implements ServiceConnection {

	EpisodeAudioServiceConnection3(Podcast4254_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;
			// Progress is synced before the playlist checks, so it runs even when the screen has
			// no playlist.
			episode.syncProgress();
			if (episode.playlist != null) {
				Playlist remotePlaylist = episode.audioService.getPlaylist();
				if (remotePlaylist == null || remotePlaylist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				} else if (episode.playlist.matches(remotePlaylist))
					episode.playlist = remotePlaylist;
				else if (remotePlaylist.getState() != PlaybackState.Preparing && remotePlaylist.getState() != PlaybackState.Playing && remotePlaylist.getState() != PlaybackState.Paused) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refresh();
				}
				episode.invalidateOptionsMenu();
				// When the screen's track is also the service's current item and the service is
				// paused, stopProgressTicker is called so the shown position is not moved further.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.playbackState == PlaybackState.Paused) {
					AudioItem remoteItem = episode.playlist.getCurrentItem();
					if (remoteItem != null && remoteItem.isSameItem(episode.audioService.getCurrentItem()))
						episode.stopProgressTicker();
				}
			} else {

				Playlist remotePlaylist = episode.audioService.getPlaylist();
				if (remotePlaylist != null && remotePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
					String activityName = episode.getClass().getName();
					// The owner matches either by exact class name or when the class name contains
					// the playlist's owner name.
					if (activityName.equals(remotePlaylist.getOwnerClassName()) || activityName.contains(remotePlaylist.getOwnerName())) {
						episode.playlist = remotePlaylist;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}

	final Podcast4254_Episode episode;
}
