/*
 * Reacts to the playlist manager service's broadcasts for the podcast activity. A loaded or
 * freshly expanded playlist replaces the activity's playlist, gets repeat off and the current
 * shuffle mode, is synced with the playback service, rebound to the list and followed by a rebuilt
 * options menu; only a loaded one is saved again. When no stored playlist was loaded, an expansion
 * from resources is started, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4246$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast4246 podcast;

	public Podcast4246$PlaylistManagerReceiver(final Podcast4246 podcast) {
		super();
		this.podcast = podcast;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// track ends true only when the service is bound and either has no playlist or holds
			// the same playlist; a bound service holding another playlist gives false, so its
			// playlist is not replaced below.
			boolean track = this.podcast.audioService == null;
			if (!track && !(this.podcast.audioService.getPlaylist() != null && !this.podcast.audioService.getPlaylist()
					.isSamePlaylist(this.podcast.playlist))) {
				track = true;
			} else {
				track = false;
			}
			final RepeatMode repeatMode = RepeatMode.OFF;
			// Shuffle is read before the playlist is replaced, so the user's current mode carries
			// over to the new playlist.
			final ShuffleMode shuffleMode = this.podcast.getShuffleMode();
			// The manager hands its result over through a static current playlist; a null here
			// leaves the activity's playlist and list as they were.
			final Playlist loadedPlaylist = Podcast4246_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.podcast.playlist = loadedPlaylist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setShuffleMode(shuffleMode);
				// syncPlaylist copies the service's playback state and current track into the new
				// playlist before the list binds it, so the row being played stays marked.
				this.podcast.syncPlaylist(this.podcast.playlist);
				this.podcast.bindList(this.podcast.getListView());
				// savePlaylist also republishes this playlist as the manager's current playlist
				// before asking for the save.
				this.podcast.savePlaylist();
				if (track) {
					this.podcast.audioService.setPlaylist(this.podcast.playlist);
					this.podcast.audioService.refresh();
				}
				this.podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist was loaded, so the playlist is rebuilt from the track resources
			// through expandPlaylist.
			this.podcast.expandPlaylist();
		} else if ("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean track = this.podcast.audioService == null;
			if (!track && !(this.podcast.audioService.getPlaylist() != null && !this.podcast.audioService.getPlaylist()
					.isSamePlaylist(this.podcast.playlist))) {
				track = true;
			} else {
				track = false;
			}
			final RepeatMode repeatMode = RepeatMode.OFF;
			final ShuffleMode shuffleMode = this.podcast.getShuffleMode();
			final Playlist loadedPlaylist = Podcast4246_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.podcast.playlist = loadedPlaylist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setShuffleMode(shuffleMode);
				this.podcast.syncPlaylist(this.podcast.playlist);
				this.podcast.bindList(this.podcast.getListView());
				if (track) {
					this.podcast.audioService.setPlaylist(this.podcast.playlist);
					this.podcast.audioService.refresh();
				}
				this.podcast.invalidateOptionsMenu();
			}
			// The spinner is hidden even when the manager published no playlist.
			this.podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a name that PlaylistStatus does not
				// define; only ERROR_EXPANDING changes the screen.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
