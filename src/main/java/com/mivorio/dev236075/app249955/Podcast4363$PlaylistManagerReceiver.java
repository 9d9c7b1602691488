/*
 * Applies the results of Podcast4363_PlaylistManager's background work to a Podcast4363 activity.
 * A loaded or expanded playlist is taken from the manager's static current playlist and gets
 * repeat OFF and the activity's shuffle mode. It is then handed to the audio service, shown in the
 * list, and the options menu is rebuilt. When no stored playlist can be loaded, expansion starts
 * instead. A finished expansion or an ERROR_EXPANDING status removes the refresh spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Podcast4363$PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast4363 activity;
		
		public Podcast4363$PlaylistManagerReceiver(final Podcast4363 activity) {
			this.activity = activity;
		}		
		
		@Override
		public void onReceive(
				final Context context, 
				final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the activity's playlist is replaced, since afterwards the
				// comparison would use the new list; true when the bound service has no playlist
				// or plays the one this screen shows.
				boolean playerIsActive = this.activity.audioService != null 
						&& (this.activity.audioService.getPlaylist() == null 
						|| this.activity.audioService.getPlaylist().matches(this.activity.playlist));
				// Every freshly loaded playlist starts with repeat OFF; nothing is carried over
				// from the old one.
				RepeatMode repeatMode = RepeatMode.OFF;
				// getShuffleMode still reads the old playlist here, so the user's shuffle choice
				// survives the swap.
				ShuffleMode shuffleMode = this.activity.getShuffleMode();
				Playlist newPlaylist = Podcast4363_PlaylistManager.getCurrentPlaylist();
				// A null result from the manager leaves the current playlist, list and service
				// untouched.
				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setShuffleMode(shuffleMode);
					
					// syncServicePlaylist keeps the service's current track and playback state
					// when the playlists match.
					Podcast4363.syncServicePlaylist(this.activity, this.activity.playlist);
					
					Podcast4363.refreshListAdapter(this.activity, this.activity.getListView());
					
					// Only this loaded branch asks the manager to save; the expand request already
					// carries SAVE_AFTER_EXPANDING.
					this.activity.savePlaylist();
					
					if (playerIsActive) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refresh();
					}
					
					this.activity.invalidateOptionsMenu();					
				}
			} else if ("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so expandPlaylist builds the playlist anew and shows
				// the refresh spinner.
				this.activity.expandPlaylist();
			} else if ("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playerIsActive = this.activity.audioService != null 
						&& (this.activity.audioService.getPlaylist() == null 
						|| this.activity.audioService.getPlaylist().matches(this.activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = this.activity.getShuffleMode();
				Playlist newPlaylist = Podcast4363_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setShuffleMode(shuffleMode);
					
					Podcast4363.syncServicePlaylist(this.activity, this.activity.playlist);
					
					Podcast4363.refreshListAdapter(this.activity, this.activity.getListView());
					
					if (playerIsActive) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refresh();
					}
					
					this.activity.invalidateOptionsMenu();					
				}
				
				// Runs even when the manager returned no playlist, so the spinner is cleared after
				// every expansion result.
				this.activity.hideRefreshProgress();
			} else if ("com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.ERROR".equals(action)) {				
				final String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");	
				if (status != null) {
					// Enum.valueOf throws IllegalArgumentException for a string that names no
					// PlaylistStatus constant.
					final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					// Only a failed expansion needs handling here: it stops the spinner that
					// expandPlaylist started.
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
		
	}
