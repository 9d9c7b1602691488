/*
 * Reacts to results from Podcast4364_PlaylistManager. A loaded or expanded playlist is taken from
 * the manager's static current playlist, given repeat OFF and the activity's shuffle mode, handed
 * to the audio service and shown in the list. A missing stored playlist triggers an expansion, and
 * an expansion error stops the refresh spinner. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4364$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4364 activity;

	public Podcast4364$PlaylistManagerReceiver(Podcast4364 podcast4364) {
		super();
		activity = podcast4364;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast4364 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one; a service with no playlist yet also counts as playing this list.
			boolean currentPlaylistIsPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeat = RepeatMode.OFF;
			// Also read before the swap: getShuffleMode returns the old playlist's mode, which is
			// carried over to the new list.
			ShuffleMode shuffle = activity.getShuffleMode();

			Playlist currentPlaylist = Podcast4364_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);

	            // Apply the settings to the playlist in the audio service, if it is playing
				activity.applyPlaylistToService(activity.playlist);

				// Creates or swaps the adapter and restores the saved scroll position.
				activity.refreshList(activity.getListView());

				// Only the LOADED path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();

				if (currentPlaylistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Re-runs onPrepareOptionsMenu so the go-to-current-track item reflects the new
				// playlist.
				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Looks like it's still the first time, so expand the playlist
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean currentPlaylistIsPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode shuffle = activity.getShuffleMode();

			Playlist currentPlaylist = Podcast4364_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);

	            // Apply the settings to the playlist in the audio service, if it is playing
				activity.applyPlaylistToService(activity.playlist);

				activity.refreshList(activity.getListView());

				if (currentPlaylistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.invalidateOptionsMenu();
			}

			// Hidden even when the manager returned no playlist, so the spinner stops in either
			// case.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4364.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String statusText = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
	    	if (statusText != null) {
	    		// Enum.valueOf throws IllegalArgumentException for a status string that names no
	    		// PlaylistStatus constant.
	    		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
	    		switch (status) {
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
