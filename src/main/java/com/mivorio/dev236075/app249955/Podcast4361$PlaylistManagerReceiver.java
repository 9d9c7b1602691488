/*
 * Handles the playlist manager service's results for the Podcast4361 activity. A loaded or
 * expanded playlist is taken from Podcast4361_PlaylistManager.getCurrentPlaylist, set to repeat
 * OFF and the screen's shuffle mode, handed to the audio service and shown in the list. A missing
 * saved playlist triggers an expansion, whose result then arrives here as PLAYLIST_EXPANDED. An
 * ERROR with status ERROR_EXPANDING stops the refresh spinner; other actions, including
 * PLAYLIST_SAVED, are ignored.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4361$PlaylistManagerReceiver extends BroadcastReceiver {

	private final Podcast4361 activity;

	public Podcast4361$PlaylistManagerReceiver(Podcast4361 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final Podcast4361 activity = this.activity;
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so matches compares the service's
			// playlist with the old one. It is true when the service has no playlist or is already
			// on this screen's playlist, and then the service is given the new one below.
			boolean needToQueueFirstAudioItemToPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
			// A null result leaves the old playlist on screen and changes nothing else.
			Playlist playlist = Podcast4361_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Refresh audio service's copy of the playlist.
				activity.updateAudioServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				// Save playlist after recreating the listview.
				activity.savePlaylist();
				
				// Handing the playlist over again covers the case where updateAudioServicePlaylist
				// returned early, because the service's playlist matched neither the old object
				// nor the new one.
				if (needToQueueFirstAudioItemToPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				// Rebuilding the options menu re-evaluates items that depend on the playlist, such
				// as goto current track in onPrepareOptionsMenu.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// There is no saved playlist, so create one from the playlist template.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// New expanded playlist has been created. 
	        boolean needToQueueFirstAudioItemToPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Podcast4361_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Refresh audio service's copy of the playlist.
				activity.updateAudioServicePlaylist(activity.playlist);
				// No save follows here, because expandPlaylist already asked the manager to save
				// after expanding.
				activity.populateList(activity.getListView());
				if (needToQueueFirstAudioItemToPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs whether or not a playlist was found, so the spinner started by expandPlaylist
			// stops once expansion ends.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Enum valueOf throws IllegalArgumentException when the status string is not a
				// PlaylistStatus constant name.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
