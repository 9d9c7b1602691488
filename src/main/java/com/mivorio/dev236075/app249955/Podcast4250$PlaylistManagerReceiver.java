/*
 * Applies results from the playlist manager service to the list activity. A loaded or expanded
 * playlist is taken from the manager's static holder and given repeat OFF and the current shuffle
 * order. It is then aligned with the audio service, bound to the list and, if the service was
 * using the old list or none, handed to the service. A load that returns nothing starts an
 * expansion, and the end of an expansion or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4250$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4250 activity;

	public Podcast4250$PlaylistManagerReceiver(Podcast4250 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
			// Must be worked out before activity.playlist is replaced below, because it compares
			// the service's list with the old one; a bound service with no playlist also counts.
			// It is true only when audioService is non-null, which the onService branch relies on.
			boolean onService = false;
			if (activity.audioService != null) {
				Playlist pl = activity.audioService.getPlaylist();
				onService = pl == null || pl.isSamePlaylist(activity.playlist);
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the new list keeps the order of the list it replaces, or of
			// the service, or sequential when neither exists.
			ShuffleMode shuffleMode = activity.getPlaybackOrder();
			// The manager passes the list through a static field, not through the intent.
			Playlist list = Podcast4250_PlaylistManager.getPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Aligns the new list with the bound service's list and playback state; see
				// Podcast4250.syncPlaylist.
				Podcast4250.syncPlaylist(activity, activity.playlist);
				activity.bindListAdapter(activity.getListView());
				// Only the loaded path saves here; the expansion request asks the manager to save
				// through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (onService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				// Rebuilds the options menu, so goto_current_track visibility in
				// onPrepareOptionsMenu reflects the new list.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
			// No saved list came back, so the activity builds a fresh one from its resource arrays
			// through expandPlaylist.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
			boolean onService = false;
			if (activity.audioService != null) {
				Playlist pl = activity.audioService.getPlaylist();
				onService = pl == null || pl.isSamePlaylist(activity.playlist);
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaybackOrder();
			Playlist list = Podcast4250_PlaylistManager.getPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				Podcast4250.syncPlaylist(activity, activity.playlist);
				activity.bindListAdapter(activity.getListView());
				if (onService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
			// Hidden even when no list came back, so the spinner started by expandPlaylist does
			// not stay up.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
		} else if ("com.mivorio.dev236075.app249955.Podcast4250.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
			String errorStatusString = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
			if (errorStatusString != null) {
				// valueOf throws IllegalArgumentException if the extra is not the name of a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatusString);
				// Only an expansion error needs handling here, to stop the refresh spinner; other
				// error statuses leave the screen unchanged.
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
