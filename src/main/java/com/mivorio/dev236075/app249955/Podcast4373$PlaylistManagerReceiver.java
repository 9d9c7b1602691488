package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOADED and EXPANDED hand the new playlist to the list and the service. Only LOADED saves it
 * afterwards, and EXPANDED also clears the refresh spinner.
 */
public class Podcast4373$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast4373 podcast;

	public Podcast4373$PlaylistManagerReceiver(Podcast4373 audio) {
		super();
		this.podcast = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ShuffleMode shuffleMode;
		RepeatMode repeatMode;
		boolean running = true;
		
		String action = intent.getAction();
    	
		if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service is only handed the new playlist if it has none or a compatible one
			if (this.podcast.audioService == null || this.podcast.audioService.getPlaylist() != null && !this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist)) {
				running = false;
			}
    		
			// Set the playback order and repeat mode
			repeatMode = RepeatMode.OFF;
			shuffleMode = this.podcast.getPlaybackOrder();
			
			// See if the playlist is ready to be sent to the audio service
			Playlist playlist = Podcast4373_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Get ready to play from the new playlist
				this.podcast.playlist = playlist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setShuffleMode(shuffleMode);
				
				this.podcast.syncServicePlaylist(this.podcast.playlist);
				
				this.podcast.updateListAdapter(this.podcast.getListView());
				
				this.podcast.savePlaylist();
    			
				if (running) {
					// running guarantees audioService is non-null.
					this.podcast.audioService.setPlaylist(this.podcast.playlist);
					this.podcast.audioService.refresh();
				}
				
				// Rebuilds the menu so "go to current track" is re-evaluated.
				this.podcast.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// If the list wasn't loaded, then call to expand it at once
			this.podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The service is only handed the new playlist if it has none or a compatible one
			if (this.podcast.audioService == null || this.podcast.audioService.getPlaylist() != null && !this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist)) {
				running = false;
			}
    		
			// Set the playback order and repeat mode
			repeatMode = RepeatMode.OFF;
			shuffleMode = this.podcast.getPlaybackOrder();
			
			// See if the playlist is ready to be sent to the audio service
			Playlist playlist = Podcast4373_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Get ready to play from the new playlist
				this.podcast.playlist = playlist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setShuffleMode(shuffleMode);
				
				this.podcast.syncServicePlaylist(this.podcast.playlist);
				
				this.podcast.updateListAdapter(this.podcast.getListView());
				
				if (running) {
					this.podcast.audioService.setPlaylist(this.podcast.playlist);
					this.podcast.audioService.refresh();
				}
				
				this.podcast.invalidateOptionsMenu();
			}

			// Runs even when no playlist came back, so the spinner never stays on.
			this.podcast.hideRefreshProgress();
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		}
		else if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus.
				PlaylistStatus statusCode = PlaylistStatus.valueOf(status);
    			
				switch (statusCode) {
				case ERROR_EXPANDING:
					this.podcast.hideRefreshProgress();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
