/*
 * Handles results from the playlist manager service for the list activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given repeat OFF and the
 * activity's shuffle mode, handed to the audio service and bound to the list. A load that found
 * nothing starts an expansion instead, and an expansion error stops the refresh spinner. Only the
 * loaded path asks the manager to save again, because expandPlaylist already requests a save after
 * expanding.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4360$PlaylistManagerReceiver
extends BroadcastReceiver
{
	final Podcast4360 activity;

	public Podcast4360$PlaylistManagerReceiver(final Podcast4360 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// playing becomes true when the service has no playlist or already holds the same
			// playlist, so the service is switched to the new instance only when it would not be
			// taken away from another list.
			boolean playing = false;
			if (this.activity.audioService != null) {
				if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
					playing = true;
				}
			}
			final RepeatMode r = RepeatMode.OFF;
			// Read before the activity's playlist is replaced, so the old playlist's mode carries
			// over (or the service's mode, or SEQUENTIAL).
			final ShuffleMode s = this.activity.getShuffleMode();
			// The manager hands over its result through a static field rather than the intent. A
			// null result leaves the activity unchanged.
			final Playlist plist = Podcast4360_PlaylistManager.getCurrentPlaylist();
			if (plist != null) {
				this.activity.playlist = plist;
				this.activity.playlist.setRepeatMode(r);
				this.activity.playlist.setShuffleMode(s);
				// syncServicePlaylist runs before bindListAdapter so that any current-track index
				// copied from the service is already in place when the list is drawn.
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				// savePlaylist points the manager's static current playlist at this same object
				// before it sends the save request.
				this.activity.savePlaylist();
				if (playing) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
				// The options menu depends on the playlist (the go-to-current-track item checks
				// it), so it is rebuilt.
				this.activity.invalidateOptionsMenu();
			}
		}
		else {
			if ("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be used, so the activity rebuilds it from its resource
				// arrays; the result comes back later as PLAYLIST_EXPANDED.
				this.activity.expandPlaylist();
				return;
			}
			if ("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean shouldResume = false;
				if (this.activity.audioService != null) {
					if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
						shouldResume = true;
					}
				}
				final RepeatMode r2 = RepeatMode.OFF;
				final ShuffleMode s2 = this.activity.getShuffleMode();
				final Playlist plist2 = Podcast4360_PlaylistManager.getCurrentPlaylist();
				if (plist2 != null) {
					this.activity.playlist = plist2;
					this.activity.playlist.setRepeatMode(r2);
					this.activity.playlist.setShuffleMode(s2);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.bindListAdapter(this.activity.getListView());
					if (shouldResume) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refresh();
					}
					this.activity.invalidateOptionsMenu();
				}
				// The spinner is hidden even when no playlist came back, so an empty result does
				// not leave the refresh action spinning.
				this.activity.hideRefreshProgress();
			}
			else {
				if ("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
					return;
				}
				if ("com.mivorio.dev236075.app249955.Podcast4360.PlaylistManager.broadcast.ERROR".equals(action)) {
					final String statusMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
					if (statusMessage != null) {
						// valueOf throws IllegalArgumentException for a status name that
						// PlaylistStatus does not define.
						final PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
						switch (status) {
							// Only an expansion failure needs UI cleanup, since expandPlaylist is
							// what shows the refresh spinner.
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
	}
}
