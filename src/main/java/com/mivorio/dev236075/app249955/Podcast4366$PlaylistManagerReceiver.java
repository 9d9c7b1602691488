/*
 * Applies the playlist manager's results to one Podcast4366 activity. A loaded or expanded
 * playlist is taken from the manager's static slot, given the activity's shuffle mode with repeat
 * off, passed to the service through syncServicePlaylist and shown in the list. A failed load
 * starts an expansion. An expansion result or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager results and installs the new playlist into the list and the service.
 */
public class Podcast4366$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4366 podcast;

	public Podcast4366$PlaylistManagerReceiver(Podcast4366 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist field is replaced, so it compares against the old
			// list. A service with no playlist counts as playing this one.
			boolean playingThis = podcast.audioService == null ? false : podcast.audioService.getPlaylist() == null ? true : podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			// Repeat is always reset to OFF on a new playlist. Shuffle is read before the field is
			// replaced, so it carries over from the old playlist, or from the service when no
			// playlist was loaded.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			// When the slot is empty, nothing is installed and the old playlist stays in the list.
			Playlist loadedPlaylist = Podcast4366_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				// A loaded playlist is saved again after syncing, so the stored copy matches the
				// synced state.
				podcast.savePlaylist();
				// When the service was playing the old list, or had no list, it now gets the new
				// one directly, whatever syncServicePlaylist decided.
				if (playingThis) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
				}
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved copy was found, so the playlist is rebuilt by expansion.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Installed the same way as a loaded playlist, except that no save is started here;
			// the expand request already asked the manager to save after expanding.
			boolean playingThis = podcast.audioService == null ? false : podcast.audioService.getPlaylist() == null ? true : podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist loadedPlaylist = Podcast4366_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				if (playingThis) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refresh();
				}
				podcast.invalidateOptionsMenu();
			}
			// The spinner is hidden even when the slot was empty and nothing was installed.
			podcast.hideRefreshProgress();			
		} else if ("com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved
		} else if ("com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
            if (status != null) {
            	// valueOf throws IllegalArgumentException for a status name it does not know.
            	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            	switch (playlistStatus) {
				// Only an expansion error needs a response here, which is hiding the spinner. Load
				// and save errors are ignored by this receiver.
				case ERROR_EXPANDING :
					podcast.hideRefreshProgress();
					break;
				default :
					break;
            	}
            }
		}
	}
}
